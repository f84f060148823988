/*
 * Serializes a contingent request group as a nested object built from the serializers declared as
 * fields, each of which registers itself in this instance's own serializerMap. Deserialization
 * creates a group of the concrete class, sets it on the owning object and then fills it field by
 * field from that map.
 */
package com.galtaren.serialize;

import com.galtaren.finance.dealing.ContingentRequestGroup;
import com.galtaren.finance.dealing.ContingentRequestGroupC;

import org.codehaus.jackson.JsonParser;

public class ContingentRequestGroupSerializer extends BaseEntitySerializer{

    protected Class<? extends ContingentRequestGroup> targetInterfaceClass;
    /**
     * Instantiated by createNewInstance for each group read during deserialization.
     */
    protected Class<? extends ContingentRequestGroupC> targetConcreteClass;

   /* PURE CONTINGENT REQUEST SERIALIZATION */
    public EntitySerializer ENTITY = new EntitySerializer(new String[]{"Entity", "E"}, serializerMap);
    /**
     * These initializers run after the base constructor, when the inherited serializerMap already
     * exists. Their getters and setters are resolved on ContingentRequestGroupC, and every alias
     * here is distinct within this map.
     */
    protected RequestReferenceSerializer parentRequest = new RequestReferenceSerializer(new String[]{"primaryRequest", "pR"}, ContingentRequestGroupC.class, serializerMap);
    protected ContingentRequestGroupReferenceSerializer parentContingentRequestGroup = new ContingentRequestGroupReferenceSerializer(new String[]{"parentRequestGroup", "pRG"}, ContingentRequestGroupC.class, serializerMap);
    protected NumberSerializer state = new NumberSerializer(new String[]{"state", "sT"}, ContingentRequestGroupC.class, serializerMap, JsonParser.NumberType.INT);
    protected NumberSerializer contingentType = new NumberSerializer(new String[]{"contingentType", "cT"}, ContingentRequestGroupC.class, serializerMap, JsonParser.NumberType.INT);
    protected StringSerializer groupId = new StringSerializer(new String[]{"groupId", "gId"}, ContingentRequestGroupC.class, serializerMap);
    /**
     * Its alias "cRG" does not clash with the nested group serializer that the collection class
     * creates, because that one registers in a separate new SerializerMap.
     */
    protected ContingentRequestGroupReferenceCollectionSerializer childrenContingentRequestGroups =
            new ContingentRequestGroupReferenceCollectionSerializer(new String[]{"ChildrenRequestGroups", "cRG"}, ContingentRequestGroupC.class, serializerMap);
    protected RequestReferenceCollectionSerializer OCORequests = new RequestReferenceCollectionSerializer(new String[]{"OCORequests", "oCOR"}, ContingentRequestGroupC.class, serializerMap);
    protected RequestReferenceCollectionSerializer OTORequests = new RequestReferenceCollectionSerializer(new String[]{"OTORequests", "oTOR"}, ContingentRequestGroupC.class, serializerMap);

    public ContingentRequestGroupSerializer(String[] attributeNames, Class sourceClass, Class<? extends ContingentRequestGroup> targetInterfaceClass,
                                            Class<? extends ContingentRequestGroupC> targetConcreteClass, SerializerMap serializerMap){
        super(attributeNames, serializerMap);
        this.targetInterfaceClass = targetInterfaceClass;
        this.targetConcreteClass = targetConcreteClass;
        // The getter and setter are looked up with the ContingentRequestGroup interface as the
        // setter parameter type, not with the targetInterfaceClass argument.
        super.generateGetterAndSetter(sourceClass, ContingentRequestGroup.class);

    }

    /**
     * Uses ContingentRequestGroup and ContingentRequestGroupC as the default interface and
     * concrete classes.
     */
    public ContingentRequestGroupSerializer(String[] attributeNames, Class sourceClass, SerializerMap serializerMap){
        super(attributeNames, serializerMap);
        this.targetInterfaceClass = ContingentRequestGroup.class;
        this.targetConcreteClass = ContingentRequestGroupC.class;
        super.generateGetterAndSetter(sourceClass, ContingentRequestGroup.class);

    }
    @Override
    protected Object createNewInstance() {
        try {
            // Returns null if instantiation throws, for example when the class lacks an accessible
            // no-argument constructor.
            return targetConcreteClass.newInstance();
        } catch (Exception ce){
            // Instantiation failed; fall through and return null
        }
        return null;
    }

}
