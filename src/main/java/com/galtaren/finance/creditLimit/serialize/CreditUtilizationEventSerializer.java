/*
 * Writes a SpaceCreditUtilizationEventC as one JSON object with short keys, and reads such an
 * object back into an existing event. serialize emits scalar fields first, then each referenced
 * entity as a nested object holding only its fxid object id, skipping null references; the credit
 * update view drops the identity and creation fields. deserialize looks up each incoming key in
 * the event's class info and hands the value to that field's own serializer. The keys written here
 * are the ones CreditUtilizationEventQueryService filters and groups on.
 */
package com.galtaren.finance.creditLimit.serialize;

import com.fasterxml.jackson.core.JsonToken;
import com.galtaren.finance.creditLimit.SpaceCreditUtilizationEventC;
import com.galtaren.model.dealing.views.CreditUpdateView;
import com.galtaren.spaces.serialize.ClassInfo;
import com.galtaren.spaces.serialize.FieldInfo;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.SerializationView;
import com.galtaren.spaces.serialize.SerializerUtil;
import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

public class CreditUtilizationEventSerializer extends ObjectSerializer
{

    public CreditUtilizationEventSerializer()
    {
        super();
    }

    /**
     * Delegates to the five-argument form with a null collection key.
     */
    public void serialize(Object o, Generator jgen, FieldInfo fi,
            Class<? extends SerializationView> serializationView) throws Exception
    {
        serialize(o, jgen, fi, null, serializationView);
    }

    public void serialize(Object o, Generator jgen, FieldInfo fi,
            String key4dCollection,
            Class<? extends SerializationView> serializationView) throws Exception
    {   
        // The cast requires a SpaceCreditUtilizationEventC; any other object throws
        // ClassCastException before anything is written.
        SpaceCreditUtilizationEventC cue = (SpaceCreditUtilizationEventC) o;
        jgen.writeStartObject();
             
        // Identity fields are left out of credit update views.
        if(!CreditUpdateView.class.equals(serializationView))
        {
            // _id and nssh go straight to the generator rather than through the null-marker
            // helper, so a null value here is left to the Generator.
            jgen.writeStringField("_id", cue.get_id());
            jgen.writeStringField("nssh",
                    cue.getNamespaceName());
        }
         
        jgen.writeNumberField("vId", cue.getVersionId());
        jgen.writeNumberField("mt",
                cue.getModifiedTime());
        // String.valueOf turns the status into text, so this key never receives the null marker.
        writeStringField(jgen, "st", String.valueOf(cue.getStatus()));
        writeStringField(jgen, "vs",
                cue.getVirtualServer());
      
        // References are written as an object with a single fxid number under their key and are
        // left out entirely when null, which is why queries address them as "ns.fxid" and test
        // cclr with exists.
        if (cue.getNamespace() != null)
        {
            jgen.writeFieldName("ns");
            jgen.writeStartObject();
            jgen.writeNumberField("fxid", cue.getNamespace().getObjectId());
            jgen.writeEndObject();
        }
        
        // The view check uses equals, so only the exact CreditUpdateView class drops these fields;
        // a subclass of it still gets them.
        if(!CreditUpdateView.class.equals(serializationView))
        {
            jgen.writeNumberField("ctm", cue.getCreatedTime());
            jgen.writeNumberField("cbd", cue.getCreatedBusinessDate());
        }
        // Amounts, rates and times are written as numbers with no null handling, and tid also goes
        // straight to the generator.
        jgen.writeNumberField("ua", cue.getUsedAmount());
        jgen.writeNumberField("ra", cue.getReservedAmount());
        jgen.writeNumberField("tua", cue.getTotalUsedAmount());
        jgen.writeNumberField("tra", cue.getTotalReservedAmount());
        jgen.writeNumberField("ara", cue.getAvailableReserveAmount());
        jgen.writeNumberField("la", cue.getLimitAmount());
        jgen.writeStringField("tid", cue.getTransactionId());
        jgen.writeNumberField("opla", cue.getOriginalPrincipalAmount());
        jgen.writeNumberField("opa", cue.getOriginalPriceAmount());
        jgen.writeNumberField("td", cue.getTradeDateTime());
        jgen.writeNumberField("sd", cue.getSettlementDateTime());
        jgen.writeNumberField("prn", cue.getPrincipal());
        jgen.writeNumberField("pr", cue.getPrice());
        jgen.writeNumberField("trdRt", cue.getTradeRate());
        jgen.writeNumberField("trdSrt", cue.getTradeSpotRate());
        jgen.writeNumberField("trdFwdPts", cue.getTradeFwdPoints());
        // Strings written through the helper appear as "__NULL__" when null rather than as a
        // missing key; buy/sell is written as text, which the query service compares with "B".
        writeStringField(jgen, "cp", cue.getCurrency());
        writeStringField(jgen, "bs",
                String.valueOf(cue.getBuySell()));
        writeStringField(jgen, "guid", cue.getGUID());
        writeStringField(jgen, "lastA",
                String.valueOf(cue.getLastAction()));
        writeStringField(jgen, "mkts",
                cue.getMarketSnapshot());
        writeStringField(jgen, "poss",
                cue.getPositionSnapshot());
        writeStringField(jgen, "trdln",
                cue.getTradeLegName());
        writeStringField(jgen, "ec",
                cue.getErrorCode());

        // Unlike the helper-written strings, a null reference leaves no key at all.
        if (cue.getCreditUtilization() != null)
        {
            jgen.writeFieldName("curef");
            jgen.writeStartObject();
            jgen.writeNumberField("fxid",
                    cue.getCreditUtilization().getObjectId());
            jgen.writeEndObject();
        }

        if (cue.getTradingPartyOrganization() != null)
        {
            jgen.writeFieldName("tpo");
            jgen.writeStartObject();
            jgen.writeNumberField("fxid",
                    cue.getTradingPartyOrganization().getObjectId());
            jgen.writeEndObject();
        }
        if (cue.getPrincipalCurrency() != null)
        {
            jgen.writeFieldName("prnc");
            jgen.writeStartObject();
            jgen.writeNumberField("fxid",
                    cue.getPrincipalCurrency().getObjectId());
            jgen.writeEndObject();
        }
        if (cue.getPriceCurrency() != null)
        {
            jgen.writeFieldName("prc");
            jgen.writeStartObject();
            jgen.writeNumberField("fxid",
                    cue.getPriceCurrency().getObjectId());
            jgen.writeEndObject();
        }

           
        if( cue.getTradingParty() != null )
        {
            jgen.writeFieldName("tp");
            jgen.writeStartObject();
            jgen.writeNumberField("fxid",
                    cue.getTradingParty().getObjectId());
            jgen.writeEndObject();
        }

        if( cue.getLegalEntity() != null )
        {
            jgen.writeFieldName("le");
            jgen.writeStartObject();
            jgen.writeNumberField("fxid",
                    cue.getLegalEntity().getObjectId());
            jgen.writeEndObject();
        }
        
        if (cue.getFxRateConvention() != null)
        {
            jgen.writeFieldName("fxRtCon");
            jgen.writeStartObject();
            jgen.writeNumberField("fxid",
                    cue.getFxRateConvention().getObjectId());
            jgen.writeEndObject();
        }
        
        if (cue.getBaseCurrency() != null)
        {
            jgen.writeFieldName("bc");
            jgen.writeStartObject();
            jgen.writeNumberField("fxid",
                    cue.getBaseCurrency().getObjectId());
            jgen.writeEndObject();
        }
        
        if (cue.getVariableCurrency() != null)
        {
            jgen.writeFieldName("vc");
            jgen.writeStartObject();
            jgen.writeNumberField("fxid",
                    cue.getVariableCurrency().getObjectId());
            jgen.writeEndObject();
        }
        
        // cclr is the key the aggregation query requires to exist, so an event written without a
        // counterparty rule drops out of position totals.
        if (cue.getCounterpartyCreditLimitRule() != null)
        {
            jgen.writeFieldName("cclr");
            jgen.writeStartObject();
            jgen.writeNumberField("fxid",
                    cue.getCounterpartyCreditLimitRule().getObjectId());
            jgen.writeEndObject();
        }
        jgen.writeEndObject();

    }

    /**
     * Substitutes the "__NULL__" marker for null, so each field written through here is present in
     * the output even without a value.
     */
    private void writeStringField(Generator jgen, String fieldName,
            String fieldValue) throws Exception
    {
        if (fieldValue == null)
        {
            fieldValue = "__NULL__";
        }
        jgen.writeStringField(fieldName, fieldValue);
    }

    @Override
    public Object deserialize(Parser jgen, Object o, FieldInfo fi,
            Class<? extends SerializationView> serializationView) throws Exception
    {
        // The class info supplies, by key name, the field info and serializer for each event
        // field.
        ClassInfo ci = SerializerUtil.getClassInfo(SpaceCreditUtilizationEventC.class);
        
        // Fills the event passed in rather than creating one, and returns that same object.
        SpaceCreditUtilizationEventC value = (SpaceCreditUtilizationEventC) o;
        // Expects the parser to sit on the object's opening token: each pass reads a field name
        // and steps to its value, and the loop stops at the closing brace.
        while (jgen.nextToken() != JsonToken.END_OBJECT)
        {
            String name = jgen.getText();

            jgen.nextToken();

            // Unknown fields are skipped.
            FieldInfo innerFieldInfo =  ci.getFieldInfo(name);
            if (innerFieldInfo != null)
            {
                // The field's own serializer reads the value token and stores it on the event.
                innerFieldInfo.getSerializer().deserialize(jgen, value,innerFieldInfo, serializationView);
            } 
        }
        return value;
    }
    
}
