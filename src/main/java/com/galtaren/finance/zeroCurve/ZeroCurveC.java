/*
 * Stores a zero curve as dated discount factors and derives discount, forward, zero and effective
 * rates and wealth factors from them. Discount-factor work goes to a
 * ZeroCurveDiscountFactorComputer. The points are saved as a Vector in discountPointsHolder.
 * initializeDiscountPointCollectionIfNecessary copies that Vector into the computer, and
 * endAddingDiscountPoints writes the computer's points back into a new Vector. To add points, call
 * beginAddingDiscountPoints, then addDiscountPoint for each point, then endAddingDiscountPoints.
 * setZeroCurveDefinition also copies the definition's instrument and index classification onto the
 * curve.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataElementC;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ZeroCurveC extends MarketDataElementC implements ZeroCurve {

  /**
   * Not assigned by the constructor, so setDiscountFactorComputer must be called before any method
   * that uses it, or a NullPointerException follows.
   */
  protected ZeroCurveDiscountFactorComputer discountFactorComputer;
	protected ValueHolderInterface zeroCurveDefinitionHolder;
	protected ValueHolderInterface discountPointsHolder;
	protected ValueHolderInterface instrumentHolder;
	protected ValueHolderInterface interestRateIndexClassification;
  protected ValueHolderInterface priceYieldPointsHolder;
  
	/**
	 * Set when a new discount points holder is installed, so the next load reloads the computer
	 * from it; it is transient and so is not serialized.
	 */
	private transient boolean isCacheDirty = false;
	
	public ZeroCurveC() {
		super();
		zeroCurveDefinitionHolder = new ValueHolder();
		    // The two point holders start with empty Vectors, so a new curve's reload check and
		    // getPriceYieldPoints see an empty collection rather than null.
		    discountPointsHolder = new ValueHolder(new Vector());
		         instrumentHolder = new ValueHolder();
			  priceYieldPointsHolder = new ValueHolder(new Vector());
			interestRateIndexClassification = new ValueHolder();
	}
	public void addDiscountPoint(
		IdcDate discountDate, 
		double discountFactor
	) {
		getDiscountFactorComputer().addDiscountPoint(discountDate, discountFactor);
	}
	/**
	 * Makes EclipseLink create instances through ZeroCurveFactory's newZeroCurve method instead of
	 * the no-argument constructor.
	 */
	public static void addToDescriptor(ClassDescriptor descriptor) {
      descriptor.useFactoryInstantiationPolicy(
            ZeroCurveFactory.getInstance(),
            "newZeroCurve");
	}
	public void beginAddingDiscountPoints() {
		//force instantiation of discountPoints collection
        initializeDiscountPointCollectionIfNecessary();
		// Runs after the saved points have been loaded, so the computer starts from the current
		// stored state.
		getDiscountFactorComputer().beginAddingDiscountPoints(this);
	}

	public void buildDiscountPoints() {
      // Needs a zero curve definition with a builder; the builder fills this curve's points.
      getZeroCurveDefinition().getZeroCurveBuilder().buildDiscountPoints(
          this);
    }

	public void endAddingDiscountPoints() {
		getDiscountFactorComputer().endAddingDiscountPoints(
                this);
        // Rebuilds the saved Vector from the computer's points, so what is stored matches what was
        // just added.
        initializeDiscountPointVectorHolder();
	}
	public FixedInterestRate getAnnualizedForwardRate(IdcDate beginDate, IdcDate endDate) {
		return getAnnualizedForwardRate(beginDate, endDate, getInterestRateUnits());
	}
	public FixedInterestRate getAnnualizedForwardRate(IdcDate beginDate, IdcDate endDate, InterestRateUnits interestRateUnits) {
		double forwardDiscountFactor = getForwardDiscountFactor(beginDate, endDate);

		// The forward factor is DF(end)/DF(begin): for example 0.95/0.98 ≈ 0.9694, which the units
		// then turn into an annual rate over those dates.
		double annualizedRateAmount = interestRateUnits.annualizedRateFromDiscountFactor(forwardDiscountFactor, beginDate, endDate);
		return InterestRateFactory.newFixedInterestRate(interestRateUnits, annualizedRateAmount);
	}
	public FixedInterestRate getAnnualizedZeroRate(IdcDate endDate) {
		return getAnnualizedZeroRate(endDate, getInterestRateUnits());
	}
	public FixedInterestRate getAnnualizedZeroRate(IdcDate endDate, InterestRateUnits interestRateUnits) {
		// A zero rate is the forward rate that starts at the curve's effective date.
		return getAnnualizedForwardRate(getEffectiveDate(), endDate, interestRateUnits);
	}
	public IdcDate getDateOfLastDiscountPoint() {
		return getDiscountFactorComputer().getDateOfLastDiscountPoint();
	}
	public double getDiscountFactor(
		IdcDate endDate
	) {
        // Loads the saved points into the computer before the lookup, so a curve read from the
        // database answers from its stored points.
        initializeDiscountPointCollectionIfNecessary();
		return getDiscountFactorComputer().getDiscountFactor(endDate, this);
	}
	public ZeroCurveDiscountFactorComputer getDiscountFactorComputer() {
		return discountFactorComputer;
	}

    protected ZeroCurveDiscountFactorInterpolator
            getDiscountFactorInterpolator() {
        return getDiscountFactorComputer().getDiscountFactorInterpolator();
    }

	public DateDoubleCurvePointCollection getDiscountPoints() {
		initializeDiscountPointCollectionIfNecessary();
		return getDiscountFactorComputer().getDiscountPoints();
	}

  public ValueHolderInterface getDiscountPointsHolder() {
    return discountPointsHolder;
  }
  public double getEffectiveRate(IdcDate endDate) {
  // For example, DF 0.8 gives 1/0.8 − 1 = 0.25.
  return 1.0d / getDiscountFactor(endDate) - 1.0d;
  }
  public double getForwardDiscountFactor(IdcDate beginDate, IdcDate endDate) {
  
  double beginDiscountFactor = getDiscountFactor(beginDate);
  double endDiscountFactor   = getDiscountFactor(endDate);
  // This is double division, so a zero begin factor gives Infinity or NaN rather than an
  // exception.
  return endDiscountFactor / beginDiscountFactor;
  }
  public double getForwardEffectiveRate(IdcDate beginDate, IdcDate endDate) {
    // The inverse of the forward discount factor, minus one: 0.98/0.95 − 1 ≈ 0.0316.
    return (
		getDiscountFactor(beginDate) /
		getDiscountFactor(endDate)
	) - 1.0d;
  }
  public double getForwardWealthFactor(IdcDate beginDate, IdcDate endDate) {
    double beginDiscountFactor = getDiscountFactor(beginDate);
    double endDiscountFactor   = getDiscountFactor(endDate);
    // The reciprocal of getForwardDiscountFactor: 0.98/0.95 ≈ 1.0316.
    double wealthFactor        = beginDiscountFactor / endDiscountFactor;    
    return wealthFactor;
  }
  public Instrument getInstrument() {
    return (Instrument) getInstrumentHolder().getValue();
  }
  public ValueHolderInterface getInstrumentHolder() {
    return instrumentHolder;
  }
  public InterestRateIndexClassification getInterestRateIndexClassification() {
    return (InterestRateIndexClassification)interestRateIndexClassification.getValue();
  }
  public InterestRateUnits getInterestRateUnits() {
	return getZeroCurveDefinition().getInterestRateUnits();
  }
  public InterestRateUnits getInterpolationInterestRateUnits() {
	return getZeroCurveDefinition().getInterpolationInterestRateUnits();
  }
	public MarketDataElementMask getMarketDataElementMask() {
		return ZeroCurveFactory.newZeroCurveMarketDataElementMask(this);
	}
	/**
	 * Returns the price yield points sorted by ZeroCurvePriceYieldPointComparatorC.
	 */
	public Iterator getPriceYieldPoints() {
		// Builds a new sorted set on each call, so removing through the returned iterator leaves
		// the stored Vector unchanged. Points that the comparator ranks as equal appear only once.
		Vector elems = (Vector)getPriceYieldPointsHolder().getValue();
		if (elems != null) {
			SortedSet keySet = new TreeSet(new ZeroCurvePriceYieldPointComparatorC());
			for (int i=0;i<elems.size();i++) {
				keySet.add(elems.elementAt(i));		
			}
			return(keySet.iterator());
		} else {
			// A null holder value gives an empty iterator instead of null.
			return(new ArrayList().iterator());
		}
	}
	public ValueHolderInterface getPriceYieldPointsHolder() {
		return priceYieldPointsHolder;
	}

	public double getWealthFactor(IdcDate endDate) 
	{
		// For example, DF 0.8 gives a wealth factor of 1.25.
		return 1.0d / getDiscountFactor(endDate);
	}
  public ZeroCurveDefinition getZeroCurveDefinition() {
    return (ZeroCurveDefinition)getZeroCurveDefinitionHolder().getValue();
  }
  public ValueHolderInterface getZeroCurveDefinitionHolder() {
    return zeroCurveDefinitionHolder;
  }
	protected void initializeDiscountFactorInterpolatorIfNecessary() {
		getDiscountFactorComputer().
			initializeDiscountFactorInterpolatorIfNecessary(this);		 
	}
	/**
	 * Rebuilds the computer's discount points from the persisted vector when
	 * the cache is dirty, the holder is not instantiated yet, or the persisted
	 * points have not been loaded into the computer.
	 */
	public void initializeDiscountPointCollectionIfNecessary() {
		// Reloads in three cases: the cache is dirty, the holder is not yet instantiated, or the
		// saved Vector has points while the computer holds none (a freshly loaded curve). The
		// holder's value must be a Vector.
		if (
			isCacheDirty || 
			!getDiscountPointsHolder().isInstantiated() ||
				(
					(
                        ((Vector) getDiscountPointsHolder().
                                getValue()).size() > 0
                    ) &&
					( getDiscountFactorComputer().getDiscountPoints().size() == 
							0 )
				)
		) {
			getDiscountFactorComputer().beginAddingDiscountPoints(this);

			Vector vectorDiscountPoints =
				 (Vector) getDiscountPointsHolder().getValue();
			
            getDiscountFactorComputer().getDiscountPoints().
                initializeFromVectorDateDoubleCurvePersistencePoints
					(vectorDiscountPoints);
			log.debug("size is: " + getDiscountFactorComputer().getDiscountPoints().size());
			getDiscountFactorComputer().endAddingDiscountPoints(this);
		}
		// Cleared whether or not a reload took place.
		isCacheDirty = false;
	}
	
	public void initializeDiscountPointVectorHolder() {
		Vector vectorDiscountPoints = new Vector();		
		// The empty Vector is installed first and then filled in place, so the holder ends up
		// owning the filled Vector.
		getDiscountPointsHolder().setValue(vectorDiscountPoints);
		
		// getDiscountPoints runs the reload check first; because the new Vector is empty, only a
		// dirty cache can trigger a reload here.
		getDiscountPoints().addDateDoubleCurvePersistencePointsToVector(vectorDiscountPoints, this);
	}
    
    public void postBuild(DescriptorEvent event) {
    }
    
  public void preWrite(DescriptorEvent event) {
}
	public void setDiscountFactorComputer(
		ZeroCurveDiscountFactorComputer aDiscountFactorComputer
	) {
		discountFactorComputer = aDiscountFactorComputer;
	}
	public void setDiscountPoints(DateDoubleCurvePointCollection newDiscountPoints) {
		getDiscountFactorComputer().setDiscountPoints(newDiscountPoints);
	}
	public void setDiscountPointsHolder(ValueHolderInterface aHolder) {
		// Forces the next access to reload the computer from the new holder.
		isCacheDirty = true;
		discountPointsHolder = aHolder;
	}
	public void setInstrument(Instrument newInstrument) {
	    getInstrumentHolder().setValue(newInstrument);
	}
	public void setInstrumentHolder(ValueHolderInterface  aHolder) {
	    instrumentHolder = aHolder;
	}
	public void setInterestRateIndexClassification(InterestRateIndexClassification newInterestRateIndexClassification) {
	    interestRateIndexClassification.setValue(newInterestRateIndexClassification);
	}
        
        @Override
  public void setPriceYieldPoints(List newPriceYieldPoints) {
	  // Copies the points into a new Vector in input order, so later changes to the caller's list
	  // do not reach the holder; sorting happens only in getPriceYieldPoints.
	  Vector v = new Vector();
	  ListIterator iter = newPriceYieldPoints.listIterator();
	  while (iter.hasNext()) {
		  ZeroCurvePriceYieldPoint pyp = (ZeroCurvePriceYieldPoint)iter.next();
		  // Gives each point a link back to this curve.
		  pyp.setZeroCurve(this);
		  v.addElement(pyp);
	  }
	  getPriceYieldPointsHolder().setValue(v);
  }
	public void setPriceYieldPointsHolder(ValueHolderInterface aHolder) {
		priceYieldPointsHolder = aHolder;
	}
  public void setZeroCurveDefinition(ZeroCurveDefinition aZeroCurveDefinition) {
	getZeroCurveDefinitionHolder().setValue(aZeroCurveDefinition);
	// aZeroCurveDefinition must not be null. The instrument and classification are taken from the
	// definition at the time of this call.
	setInstrument(aZeroCurveDefinition.getInstrument());
	setInterestRateIndexClassification(aZeroCurveDefinition.getInterestRateIndexClassification());
  }
  public void setZeroCurveDefinitionHolder(ValueHolderInterface aHolder) {
    zeroCurveDefinitionHolder = aHolder;
  }
}
