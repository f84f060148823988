/*
 * Abstract base for ex-dividend date calculators that holds the business calendar they work with.
 * Each new instance gets a calendar from the factory in the instance initializer, and the setter
 * can later replace it.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.calculator.CalculatorC;

public abstract class ExDividendDateCalculatorC extends CalculatorC
  implements ExDividendDateCalculator {
  ExDividendDateCalculatorC() {
  }

  private BusinessCalendar bcal;

  {
    bcal = BusinessCalendarFactory.newBusinessCalendar();
  }

  public BusinessCalendar getBusinessCalendar() {
    return bcal;
  }

  public void setBusinessCalendar(BusinessCalendar calendar) {
    bcal = calendar;
  }
}
