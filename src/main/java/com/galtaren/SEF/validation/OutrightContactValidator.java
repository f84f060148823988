package com.galtaren.SEF.validation;

import com.galtaren.finance.dealing.Request;
import com.galtaren.log.Log;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.ErrorMessageC;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

/**
 * Like ContactValidator, but errors are added to a caller-owned collection instead of a reply
 * message.
 */
public class OutrightContactValidator extends ContactValidatorBase {

    protected Log log;
    protected String fieldErrorCode;
    protected String contactErrorCode;
    protected Request request;
    protected Collection<ErrorMessage> errorList;

    /**
     * The errorList argument must be a mutable collection, and the request must be non-null, as
     * both handlers use it.
     */
    public OutrightContactValidator(NamedEntity entity, String entityTypeName, String fieldErrorCode,
            String contactErrorCode, Log log, Request request, Collection<ErrorMessage> errorList) {

        super(entity, entityTypeName);
        this.log = log;
        this.fieldErrorCode = fieldErrorCode;
        this.contactErrorCode = contactErrorCode;
        this.request = request;
        this.errorList = errorList;
    }

    @Override
    protected void handleContactError() {
        addContactError();
    }

    /**
     * These addError helpers build messages through MessageFactory and no handler here calls them.
     */
    protected void addError(String key) {
        ErrorMessage errorMsg = MessageFactory.newErrorMessage();
        errorMsg.setErrorCode(key);
        errorList.add(errorMsg);
    }

    protected void addError(String key, Object[] parameters) {
        ErrorMessage errorMsg = MessageFactory.newErrorMessage();
        errorMsg.setErrorCode(key);
        errorMsg.setParameters(parameters);
        errorList.add(errorMsg);
    }

    @Override
    protected void handleFieldError(String fieldName) {
        addFieldError(fieldName);
    }

    private void addContactError() {
        StringBuilder message = new StringBuilder(500);
        message.append("OCV.validateContact : ").append(entityTypeName).append(" contact details not defined for ")
                .append(entity.getShortName()).append(" . OrderId->").append(request.getOrderId())
                .append(" External Request Id -  ").append(request.getExternalRequestId());
        log.error(message.toString());
        ErrorMessage er = createErrorMessage();
        er.setErrorCode(contactErrorCode);
        Object[] params = { entity.getShortName() };
        er.setParameters(params);
        errorList.add(er);
    }

    private void addFieldError(String fieldName) {
        StringBuilder message = new StringBuilder(500);
        message.append("OCV.validateContact : ").append(fieldName).append(" not defined for ").append(entityTypeName)
                .append(" ").append(entity.getShortName()).append(" . OrderId->").append(request.getOrderId())
                .append(" External Request Id -  ").append(request.getExternalRequestId());
        log.error(message.toString());
        ErrorMessage er = createErrorMessage();
        er.setErrorCode(fieldErrorCode);
        // Parameter order is field name then entity name, to match the message for fieldErrorCode.
        Object[] params = { fieldName, entity.getShortName() };
        er.setParameters(params);
        errorList.add(er);
    }

    /**
     * Binds the IS error bundle so the codes resolve to text.
     */
    private static ErrorMessage createErrorMessage() {
        ErrorMessage errorMessage = new ErrorMessageC();
        errorMessage.setResourceBundleName("com.galtaren.is.properties.ISErrorMessages");
        return errorMessage;
    }
}
