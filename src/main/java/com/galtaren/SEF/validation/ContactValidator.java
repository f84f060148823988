package com.galtaren.SEF.validation;

import com.galtaren.finance.dealing.Request;
import com.galtaren.log.Log;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.ErrorMessageC;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.NamedEntity;

/**
 * Reports each missing contact or field both to the log and as a coded error on the reply message.
 */
public class ContactValidator extends ContactValidatorBase {

    protected Log log;
    protected String fieldErrorCode;
    protected String contactErrorCode;
    protected Request request;
    protected WorkflowMessage replyMsg;

    /**
     * The request and replyMsg passed in must be non-null, because both handlers dereference them.
     */
    public ContactValidator(NamedEntity entity, String entityTypeName, String fieldErrorCode, String contactErrorCode,
            Log log, Request request, WorkflowMessage replyMsg) {

        super(entity, entityTypeName);
        this.log = log;
        this.fieldErrorCode = fieldErrorCode;
        this.contactErrorCode = contactErrorCode;
        this.request = request;
        this.replyMsg = replyMsg;
    }

    @Override
    protected void handleContactError() {
        addContactError();
    }

    @Override
    protected void handleFieldError(String fieldName) {
        addFieldError(fieldName);
    }

    private void addContactError() {
        StringBuilder message = new StringBuilder(500);
        message.append("CV.validateContact : ").append(entityTypeName).append(" contact details not defined for ")
                .append(entity.getShortName()).append(" . OrderId->").append(request.getOrderId())
                .append(" External Request Id -  ").append(request.getExternalRequestId());
        log.error(message.toString());
        ErrorMessage er = createErrorMessage();
        er.setErrorCode(contactErrorCode);
        // One parameter, the entity short name, to fill the contact error code's message.
        Object[] params = { entity.getShortName() };
        er.setParameters(params);
        replyMsg.addError(er);
    }

    private void addFieldError(String fieldName) {
        StringBuilder message = new StringBuilder(500);
        message.append("CV.validateContact : ").append(fieldName).append(" not defined for ").append(entityTypeName)
                .append(" ").append(entity.getShortName()).append(" . OrderId->").append(request.getOrderId())
                .append(" External Request Id -  ").append(request.getExternalRequestId());
        log.error(message.toString());
        ErrorMessage er = createErrorMessage();
        er.setErrorCode(fieldErrorCode);
        // Parameter order is field name then entity name; the message for fieldErrorCode depends
        // on this order.
        Object[] params = { fieldName, entity.getShortName() };
        er.setParameters(params);
        replyMsg.addError(er);
    }

    /**
     * Each error gets a new message bound to the IS error resource bundle, where the codes are
     * resolved.
     */
    private static ErrorMessage createErrorMessage() {
        ErrorMessage errorMessage = new ErrorMessageC();
        errorMessage.setResourceBundleName("com.galtaren.is.properties.ISErrorMessages");
        return errorMessage;
    }
}
