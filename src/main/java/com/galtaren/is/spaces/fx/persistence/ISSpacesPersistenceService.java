/*
 * Wraps dealing and credit model objects in space events and saves them to one of two metaspaces,
 * reporting failure as an ErrorMessage instead of throwing. Each typed persist overload checks the
 * event code, calls a createEvent overload that bumps the model's version and builds the event,
 * checks the correlation id, then hands off to the single-event persist. That persist picks the
 * warmup or trading metaspace, saves, and writes a timing line to the metrics log. A null return
 * from any persist means the save finished without an exception.
 */
package com.galtaren.is.spaces.fx.persistence;

import com.galtaren.finance.creditLimit.SpaceCreditUtilizationEventC;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.Order;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.model.dealing.CounterpartyTrade;
import com.galtaren.model.dealing.DealingModel;
import com.galtaren.model.dealing.MatchEvent;
import com.galtaren.model.dealing.OrderRequest;
import com.galtaren.model.dealing.Trade;
import com.galtaren.spaces.ApplicationSpaceEvent;
import com.galtaren.spaces.DefaultSpaceEvent;
import com.galtaren.spaces.Metaspace;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.spaces.SpaceEntity;
import com.galtaren.spaces.concurrent.Future;
import com.galtaren.util.Tuple;

import java.util.List;

/**
 * Constructors are protected; PersistenceServiceFactory builds one instance per configured
 * metaspace name and keeps it.
 */
public class ISSpacesPersistenceService {
    private static final Log log = LogFactory.getLog(ISSpacesPersistenceService.class);
    
    private Metaspaces  metaspaces;
    private String      metaspaceName;
    
    private Metaspace   warmupMetaspace;
    private Metaspace   tradingMetaspace;

    private static final String METRICS_CATEGORY = "com.galtaren.metrics";
    private Log metricsLog = LogFactory.getLog(METRICS_CATEGORY);


    /**
     * Looks up both metaspaces once, here; every instance looks up its warmup metaspace by the
     * same name WARMUP, while the trading metaspace uses the name passed in. Call
     * refreshMetaspaces to look them up again later.
     */
    protected ISSpacesPersistenceService(Metaspaces metaspaces, String metaspaceName) {
        this.metaspaces = metaspaces;
        this.metaspaceName = metaspaceName;
        this.warmupMetaspace = metaspaces.getMetaspace("", "WARMUP");
        this.tradingMetaspace = metaspaces.getMetaspace("", metaspaceName);
    }

    /**
     * Leaves metaspaces null, so each persist and save path throws UnsupportedOperationException
     * internally and returns a SPACES-PERSISTENCE-ERROR message.
     */
    protected ISSpacesPersistenceService() {
    	super();
    }
    
    /**
     * Persists an OrderRequest under its own correlation id; event serves only as the label in the
     * metrics line. Any exception, including the null event code check, is caught and turned into
     * an error message carrying it, so callers must test the return value rather than catch.
     */
    public ErrorMessage persist(OrderRequest dealingModel, 
            ApplicationEventCodes eventCode, String event) {
        try {
            if (eventCode == null) {
                throw new IllegalArgumentException("ApplicationEventCode is null");
            }
            
            // Runs before the correlation id check, so the model has already been changed by
            // createEvent when the null-correlation error below is returned.
            ApplicationSpaceEvent ase = createEvent(dealingModel, eventCode);
            
            String correlationId = dealingModel.getCorrelationId();
            
            // A missing correlation id yields an error with only the code set and no exception
            // attached, unlike the catch block.
            if (correlationId == null) {
                log.error("CorrelationId not set for OrderRequest " + dealingModel.get_id());
                ErrorMessage errorMessage = MessageFactory.newErrorMessage();
                errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
                return errorMessage;            	
            }
               
            // Warmup objects go to the warmup metaspace; the single-event result is returned
            // unchanged, null on success.
            return persist(ase, correlationId,dealingModel.isWarmUpObject(), event);
            
        } catch (Exception ex) {
            // eventCode can be null here when the first check threw, hence the guard before
            // name().
            log.error("persist : SPACES-PERSISTENCE-ERROR Exception in persistence for "
                    + "event " + (eventCode == null ? null : eventCode.name()) + ", Object->" + dealingModel, ex);
            ErrorMessage errorMessage = MessageFactory.newErrorMessage();
            errorMessage.setException(ex);
            errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
            return errorMessage;
        }
    }
    
    
    /**
     * Same flow as the OrderRequest overload, for a MatchEvent.
     */
    public ErrorMessage persist(MatchEvent dealingModel, 
            ApplicationEventCodes eventCode, String event) {
        try {
            if (eventCode == null) {
                throw new IllegalArgumentException("ApplicationEventCode is null");
            }
            
            ApplicationSpaceEvent ase = createEvent(dealingModel, eventCode);
            String correlationId = dealingModel.getCorrelationId();
            if (correlationId == null) {
                log.error("CorrelationId not set for MatchEvent " + dealingModel.get_id());
                ErrorMessage errorMessage = MessageFactory.newErrorMessage();
                errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
                return errorMessage;
            }
            
            return persist(ase, correlationId,dealingModel.isWarmUpObject(), event);
            
        } catch (Exception ex) {
            log.error("persist : SPACES-PERSISTENCE-ERROR Exception in persistence for "
                    + "event " + (eventCode == null ? null : eventCode.name()) + ", Object->" + dealingModel, ex);
            ErrorMessage errorMessage = MessageFactory.newErrorMessage();
            errorMessage.setException(ex);
            errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
            return errorMessage;
        }
    }
    
    /**
     * Credit events use their guid as the correlation id and always carry the metrics label
     * Credit, with no caller-supplied label. When the guid is null the log line prints null for
     * the id.
     */
    public ErrorMessage persist(SpaceCreditUtilizationEventC dealingModel,
            ApplicationEventCodes eventCode) {
        try {
            if (eventCode == null) {
                throw new IllegalArgumentException("ApplicationEventCode is null");
            }
            
            ApplicationSpaceEvent ase = createEvent(dealingModel, eventCode);
            String correlationId = dealingModel.getGuid();
            if (correlationId == null) {
                log.error("CorrelationId not set for SpaceCreditUtilizationEventC " + dealingModel.getGuid());
                ErrorMessage errorMessage = MessageFactory.newErrorMessage();
                errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
                return errorMessage;
            }
            
            return persist(ase, correlationId,dealingModel.isWarmUpObject(), "Credit");
            
        } catch (Exception ex) {
            log.error("persist : SPACES-PERSISTENCE-ERROR Exception in persistence for "
                    + "event " + (eventCode == null ? null : eventCode.name()) + ", Object->" + dealingModel, ex);
            ErrorMessage errorMessage = MessageFactory.newErrorMessage();
            errorMessage.setException(ex);
            errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
            return errorMessage;
        }
    }
    
    /**
     * Same flow as the OrderRequest overload, for a Trade.
     */
    public ErrorMessage persist(Trade dealingModel, 
            ApplicationEventCodes eventCode, String event) {
        try {
            if (eventCode == null) {
                throw new IllegalArgumentException("ApplicationEventCode is null");
            }
            
            ApplicationSpaceEvent ase = createEvent(dealingModel, eventCode);
            String correlationId = dealingModel.getCorrelationId();
            if (correlationId == null) {
                log.error("CorrelationId not set for Trade " + dealingModel.get_id());
                ErrorMessage errorMessage = MessageFactory.newErrorMessage();
                errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
                return errorMessage;
            }
            
            return persist(ase, correlationId,dealingModel.isWarmUpObject(), event);
            
        } catch (Exception ex) {
            log.error("persist : SPACES-PERSISTENCE-ERROR Exception in persistence for "
                    + "event " + (eventCode == null ? null : eventCode.name()) + ", Object->" + dealingModel, ex);
            ErrorMessage errorMessage = MessageFactory.newErrorMessage();
            errorMessage.setException(ex);
            errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
            return errorMessage;
        }
    }
    
    /**
     * Here a null event code throws UnsupportedOperationException with no message, but the catch
     * still maps it to the same error code. The metrics label is fixed to CptyTrd.
     */
    public ErrorMessage persist(CounterpartyTrade dealingModel, 
            ApplicationEventCodes eventCode) {
        try {
            if (eventCode == null) {
                throw new UnsupportedOperationException();
            }
            
            ApplicationSpaceEvent ase = createEvent(dealingModel, eventCode);
            String correlationId = dealingModel.getCorrelationId();
            if (correlationId == null) {
                log.error("CorrelationId not set for CounterpartyTrade " + dealingModel.get_id());
                ErrorMessage errorMessage = MessageFactory.newErrorMessage();
                errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
                return errorMessage;
            }
            
            return persist(ase, correlationId,dealingModel.isWarmUpObject(), "CptyTrd");
            
        } catch (Exception ex) {
            log.error("persist : SPACES-PERSISTENCE-ERROR Exception in persistence for "
                    + "event " + (eventCode == null ? null : eventCode.name()) + ", Object->" + dealingModel, ex);
            ErrorMessage errorMessage = MessageFactory.newErrorMessage();
            errorMessage.setException(ex);
            errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
            return errorMessage;
        }
    }
    
    /**
     * Core single-event save that every typed persist above funnels into. The timing covers only
     * the metaspace.save call, and whatever that call returns is not kept, so use save when the
     * Future is needed.
     */
    public ErrorMessage persist(ApplicationSpaceEvent event, String correlationId,
    		boolean isWarmup, String eventStr) {
        try {
        	
        	if(metaspaces == null) {
        		throw new UnsupportedOperationException("Metaspaces is not defined.");
        	}
        	long startTime = System.currentTimeMillis();
        	// true targets the WARMUP metaspace, false the one named at construction.
        	Metaspace metaspace = isWarmup ? warmupMetaspace : tradingMetaspace;
      		metaspace.save(event, correlationId);
      		long endTime = System.currentTimeMillis();
      		// timeTaken is wall-clock milliseconds around the save; start 1000 and end 1012 gives
      		// a line like MSP event=Trade, cId=abc,timeTaken=12 in the metrics category, not the
      		// class log.
      		metricsLog.info("MSP event=" +eventStr + ", cId="+ correlationId + ",timeTaken=" + (endTime-startTime) );
            return null;
        } catch(Exception ex) {
            log.error("persist : SPACES-PERSISTENCE-ERROR Exception in persistence for correlationId " + correlationId, ex);
            ErrorMessage errorMessage = MessageFactory.newErrorMessage();
            errorMessage.setException(ex);
            errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
            return errorMessage;
        } 
    }


    /**
     * Same as the single-event persist but hands back the Future from metaspace.save. On success
     * only second is assigned and on failure only first, so check first before waiting on second.
     * The error log text still says persist.
     */
    public Tuple<ErrorMessage,Future> save(ApplicationSpaceEvent event, String correlationId,
            boolean isWarmup,String eventStr) {
        Tuple <ErrorMessage,Future> response = new Tuple<ErrorMessage,Future>();
        try {
            if(metaspaces == null) {
                throw new UnsupportedOperationException("Metaspaces is not defined.");
            }
            long startTime = System.currentTimeMillis();
            Metaspace metaspace = isWarmup ? warmupMetaspace : tradingMetaspace;
            Future future = metaspace.save(event, correlationId);
            response.second=future;
            long endTime = System.currentTimeMillis();
            metricsLog.info("MSP event=" +eventStr + ", cId="+ correlationId + ",timeTaken=" + (endTime-startTime) );
        } catch(Exception ex) {
            log.error("persist : SPACES-PERSISTENCE-ERROR Exception in persistence for correlationId " + correlationId, ex);
            ErrorMessage errorMessage = MessageFactory.newErrorMessage();
            errorMessage.setException(ex);
            errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
            response.first=errorMessage;
        } 
        return response;
    }
 
    /**
     * Saves a batch under one correlation id in a single metaspace.save call, so all events in the
     * list land in the same metaspace and the metrics line reports one time for the whole batch.
     */
    public ErrorMessage persist(List<ApplicationSpaceEvent> events, String correlationId,
    		boolean isWarmup,String event) {
        try {
        	if(metaspaces == null) {
        		throw new UnsupportedOperationException("Metaspaces is not defined.");
        	}
        	long startTime = System.currentTimeMillis();
        	Metaspace metaspace = isWarmup ? warmupMetaspace : tradingMetaspace;
      		metaspace.save(events, correlationId);
      		long endTime = System.currentTimeMillis();
      		metricsLog.info("MSP event=" +event + ", cId="+ correlationId + ",timeTaken=" + (endTime-startTime) );
            return null;
        } catch(Exception ex) {
            log.error("persist : SPACES-PERSISTENCE-ERROR Exception in persistence for correlationId " + correlationId, ex);
            ErrorMessage errorMessage = MessageFactory.newErrorMessage();
            errorMessage.setException(ex);
            errorMessage.setErrorCode("SPACES-PERSISTENCE-ERROR");
            return errorMessage;
        } 
    }
 
    /**
     * Changes the model before wrapping it: sets its modified time to now, increments its version,
     * then copies that new version onto the event so stored event and entity agree. Code,
     * serialization view and target space name all come from eventCode; a null eventCode throws
     * NullPointerException only after the model has already been changed.
     */
    public ApplicationSpaceEvent createEvent(DealingModel dealingModel, ApplicationEventCodes eventCode) {
        dealingModel.setModifiedTime(System.currentTimeMillis());
        dealingModel.incVersionId();
        ApplicationSpaceEvent ase = new DefaultSpaceEvent();
        ase.setAppEventCode(eventCode.getCode());
        ase.setEntity(dealingModel);
        ase.setObjectVersion(dealingModel.getVersionId());
        ase.setSerializationView(eventCode.getSerializationView());
        ase.setSpaceName(eventCode.getSpaceName());
        return ase;
    }

    /**
     * SpaceEntity variant: increments the version but sets no modified time.
     */
    public ApplicationSpaceEvent createEvent(SpaceEntity source, ApplicationEventCodes eventCode) {
    	source.incVersionId();
        ApplicationSpaceEvent ase = new DefaultSpaceEvent();
        ase.setAppEventCode(eventCode.getCode());
        ase.setEntity(source);
        ase.setObjectVersion(source.getVersionId());
        ase.setSerializationView(eventCode.getSerializationView());
        ase.setSpaceName(eventCode.getSpaceName());
        return ase;
    }
    
    /**
     * Deal variant with the same steps as the DealingModel overload.
     */
    public ApplicationSpaceEvent createEvent(Deal dealingModel, ApplicationEventCodes eventCode) {
        dealingModel.setModifiedTime(System.currentTimeMillis());
        dealingModel.incVersionId();
        ApplicationSpaceEvent ase = new DefaultSpaceEvent();
        ase.setAppEventCode(eventCode.getCode());
        ase.setEntity(dealingModel);
        ase.setObjectVersion(dealingModel.getVersionId());
        ase.setSerializationView(eventCode.getSerializationView());
        ase.setSpaceName(eventCode.getSpaceName());
        return ase;
    }
    
    /**
     * Order variant with the same steps as the DealingModel overload.
     */
    public ApplicationSpaceEvent createEvent(Order dealingModel, ApplicationEventCodes eventCode) {
        dealingModel.setModifiedTime(System.currentTimeMillis());
        dealingModel.incVersionId();
        ApplicationSpaceEvent ase = new DefaultSpaceEvent();
        ase.setAppEventCode(eventCode.getCode());
        ase.setEntity(dealingModel);
        ase.setObjectVersion(dealingModel.getVersionId());
        ase.setSerializationView(eventCode.getSerializationView());
        ase.setSpaceName(eventCode.getSpaceName());
        return ase;
    }
    
    /**
     * Looks both metaspaces up again by the constructor's names, replacing the references that
     * later saves use.
     */
    public void refreshMetaspaces() {
        warmupMetaspace = metaspaces.getMetaspace("", "WARMUP");
        tradingMetaspace = metaspaces.getMetaspace("", metaspaceName);        
    }
    
    /**
     * Returns only the trading metaspace; the warmup one has no getter.
     */
    public Metaspace getMetaspace() {
    	return tradingMetaspace;
    }
}
