/*
 * Maps a request event to JSON: eight string parameters, a name, a LONG sequence id, the entity
 * block and a nested request reference, each built over this serializer's serializerMap against
 * RequestEventC. The field initializers run after super(...) and before the constructor body. The
 * body stores the target classes and passes the source class and RequestEvent.class to
 * generateGetterAndSetter.
 */
package com.galtaren.serialize;

import com.galtaren.finance.dealing.RequestEvent;
import com.galtaren.finance.dealing.RequestEventC;

import org.codehaus.jackson.JsonParser;

public class RequestEventSerializer  extends  BaseEntitySerializer {

    private Class sourceClass;

    protected Class<? extends RequestEvent> targetInterfaceClass;
    protected Class<? extends RequestEventC> targetConcreteClass;

    /**
     * PARAMn uses the names "paramn" and "pn", so PARAM3 at compaction level 1 is written as "p3".
     * No serializeNull flag is passed, so a null value is left out.
     */
    private StringSerializer PARAM1 = new StringSerializer(new String[] { "param1", "p1" }, RequestEventC.class, this.serializerMap);

    private StringSerializer PARAM2 = new StringSerializer(new String[] { "param2", "p2" }, RequestEventC.class, this.serializerMap);

    private StringSerializer PARAM3 = new StringSerializer(new String[] { "param3", "p3" }, RequestEventC.class, this.serializerMap);

    private StringSerializer PARAM4 = new StringSerializer(new String[] { "param4", "p4" }, RequestEventC.class, this.serializerMap);

    private StringSerializer PARAM5 = new StringSerializer(new String[] { "param5", "p5" }, RequestEventC.class, this.serializerMap);

    private StringSerializer PARAM6 = new StringSerializer(new String[] { "param6", "p6" }, RequestEventC.class, this.serializerMap);

    private StringSerializer PARAM7 = new StringSerializer(new String[] { "param7", "p7" }, RequestEventC.class, this.serializerMap);

    private StringSerializer PARAM8 = new StringSerializer(new String[] { "param8", "p8" }, RequestEventC.class, this.serializerMap);

    private StringSerializer NAME = new StringSerializer(new String[] { "name", "n" }, RequestEventC.class, this.serializerMap);

    private NumberSerializer SEQID = new NumberSerializer(new String[] { "seqID", "seq" }, RequestEventC.class, this.serializerMap, JsonParser.NumberType.LONG);

    public EntitySerializer ENTITY = new EntitySerializer(new String[] { "Entity", "E" }, this.serializerMap);

    /**
     * The owning request is written through RequestReferenceSerializer, whose own field adds the
     * request's transaction id.
     */
    public RequestReferenceSerializer REQUEST_REF = new RequestReferenceSerializer(new String[] { "request", "rq" }, RequestEventC.class, this.serializerMap);

    @Override
    protected Object createNewInstance() {
        // Returns a new RequestEventC each time; the stored targetConcreteClass is not consulted
        // here.
        return new RequestEventC();
    }


    public RequestEventSerializer(String[] attributeNames, Class sourceClass, Class<? extends RequestEvent> targetInterfaceClass,
            Class<? extends RequestEventC> targetConcreteClass, SerializerMap serializerMap) {

        super(attributeNames, serializerMap);
        this.targetInterfaceClass = targetInterfaceClass;
        this.targetConcreteClass = targetConcreteClass;

        super.generateGetterAndSetter(sourceClass, RequestEvent.class);

    }

}
