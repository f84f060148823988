/*
 * Declares the attributes of an audit event, one field serializer per attribute, each given a full
 * name, a short name and the shared serializerMap. The attributes come in groups: ten referenced
 * entity slots, each with an id, class name, short name and guid; twenty string, five int,
 * twenty-five double and five date-time argument slots; and the event's own time, component,
 * action, type, facade name, namespace, user and organization. Java runs all these field
 * initializers right after the super(...) call and before generateGetterAndSetter, so every field
 * serializer already exists, built on the map left by the superclass constructor. New events come
 * from AuditFactory.newAuditEvent() through createNewInstance.
 */
package com.galtaren.serialize;

import com.galtaren.audit.AuditEventC;
import com.galtaren.audit.AuditFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import org.codehaus.jackson.JsonParser.NumberType;

/**
 * Serializer for AuditEvent
 */
public class AuditEventSerializer
extends BaseEntitySerializer
       implements Serializer 
{
	/**
	 * Also generates the getter and setter for the attribute on sourceClass
	 * that holds the AuditEvent.
	 */
	protected AuditEventSerializer (String[] attributeNames,
                                  Class<? extends Object> sourceClass,
                                  SerializerMap sourceSerializerMap)
	{
	   // The superclass constructor receives only the names and the map; sourceClass is used
	   // solely by the next line.
	   super(attributeNames, sourceSerializerMap);
	   // Passes AuditEventC.class, the same class most field serializers below are bound to. This
	   // runs after every field initializer, because Java executes those between super(...) and
	   // the rest of the constructor body.
	   super.generateGetterAndSetter(sourceClass, AuditEventC.class);
	}	

   /**
    * EntitySerializer takes no owner class, unlike the number and string serializers in this slot;
    * it gets only its two names and serializerMap. 'entity1'/'e1' is a separate attribute from the
    * flat entity1_id, entity1_class, entity1_shortName and entity1_guid attributes.
    */
   private EntitySerializer    ENTITY_1 =
     new EntitySerializer(new String[] {"entity1","e1"}, serializerMap);

   /**
    * NumberType.LONG is Jackson's 64-bit integer token type, and it is used for every id attribute
    * in this class, including namespace_id.
    */
   private NumberSerializer   ENTITY1_ID =
     new NumberSerializer(
       new String[] {"entity1_id","e1id"}
       ,AuditEventC.class
       ,serializerMap, NumberType.LONG);

   /**
    * The entity's class name is handled by a StringSerializer, so it travels as text.
    */
   private StringSerializer  ENTITY1_CLASS =
     new StringSerializer(
       new String[] {"entity1_class","e1Cls"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * The short name is a separate string attribute from the EntitySerializer slot above.
    */
   private StringSerializer  ENTITY1_SHRTNAME =
     new StringSerializer(
       new String[] {"entity1_shortName","e1Nam"}
       ,AuditEventC.class
       ,serializerMap
     );


   /**
    * Entity slots 2 through 10 repeat the slot-1 pattern exactly, with names differing only by the
    * digit. A further slot would need the same four fields plus a matching guid field further
    * down.
    */
   private EntitySerializer    ENTITY_2 =
     new EntitySerializer(new String[] {"entity2","e2"}, serializerMap);

   /**
    * The slot-2 id is LONG, like the slot-1 id.
    */
   private NumberSerializer   ENTITY2_ID =
     new NumberSerializer(
       new String[] {"entity2_id","e2id"}
       ,AuditEventC.class
       ,serializerMap, NumberType.LONG);

   private StringSerializer  ENTITY2_CLASS =
     new StringSerializer(
       new String[] {"entity2_class","e2Cls"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  ENTITY2_SHRTNAME =
     new StringSerializer(
      new String[] {"entity2_shortName","e2Nam"}
      ,AuditEventC.class
      ,serializerMap
     );

   /**
    * Third entity slot, with the same shape as slots 1 and 2.
    */
   private EntitySerializer    ENTITY_3 =
     new EntitySerializer(new String[] {"entity3","e3"}, serializerMap);

   private NumberSerializer   ENTITY3_ID =
     new NumberSerializer(
     new String[] {"entity3_id","e3id"}
      ,AuditEventC.class
      ,serializerMap, NumberType.LONG);

   private StringSerializer  ENTITY3_CLASS =
     new StringSerializer(
        new String[] {"entity3_class","e3Cls"}
        ,AuditEventC.class
        ,serializerMap
     );

   private StringSerializer  ENTITY3_SHRTNAME =
     new StringSerializer(
       new String[] {"entity3_shortName","e3Nam"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * Fourth entity slot; its id is also declared with NumberType.LONG.
    */
   private EntitySerializer    ENTITY_4 =
     new EntitySerializer(new String[] {"entity4","e4"}, serializerMap);

   private NumberSerializer   ENTITY4_ID =
     new NumberSerializer(
       new String[] {"entity4_id","e4id"}
       ,AuditEventC.class
       ,serializerMap, NumberType.LONG
     );

   private StringSerializer  ENTITY4_CLASS =
     new StringSerializer(
       new String[] {"entity4_class","e4Cls"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  ENTITY4_SHRTNAME =
     new StringSerializer(
       new String[] {"entity4_shortName","e4Nam"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * Fifth entity slot, with the names 'entity5'/'e5'.
    */
   private EntitySerializer    ENTITY_5 =
     new EntitySerializer(new String[] {"entity5","e5"}, serializerMap);

   private NumberSerializer   ENTITY5_ID =
     new NumberSerializer(
       new String[] {"entity5_id","e5id"}
       ,AuditEventC.class
       ,serializerMap, NumberType.LONG
     );

   private StringSerializer  ENTITY5_CLASS =
     new StringSerializer(
       new String[] {"entity5_class","e5Cls"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  ENTITY5_SHRTNAME =
     new StringSerializer(
       new String[] {"entity5_shortName","e5Nam"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * Sixth entity slot.
    */
   private EntitySerializer    ENTITY_6 =
     new EntitySerializer(new String[] {"entity6","e6"}, serializerMap);

   private NumberSerializer   ENTITY6_ID =
     new NumberSerializer(
       new String[] {"entity6_id","e6id"}
       ,AuditEventC.class
       ,serializerMap, NumberType.LONG
     );

   private StringSerializer  ENTITY6_CLASS =
     new StringSerializer(
       new String[] {"entity6_class","e6Cls"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  ENTITY6_SHRTNAME =
     new StringSerializer(
       new String[] {"entity6_shortName","e6Nam"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * Seventh entity slot; its class and short-name fields follow the 'e7Cls'/'e7Nam' pattern.
    */
   private EntitySerializer    ENTITY_7 =
     new EntitySerializer(new String[] {"entity7","e7"}, serializerMap);

   private NumberSerializer   ENTITY7_ID =
     new NumberSerializer(
       new String[] {"entity7_id","e7id"}
       ,AuditEventC.class
       ,serializerMap, NumberType.LONG
     );

   private StringSerializer  ENTITY7_CLASS =
     new StringSerializer(
       new String[] {"entity7_class","e7Cls"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  ENTITY7_SHRTNAME =
     new StringSerializer(
       new String[] {"entity7_shortName","e7Nam"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * Eighth entity slot.
    */
   private EntitySerializer    ENTITY_8 =
     new EntitySerializer(new String[] {"entity8","e8"} ,serializerMap);

   private NumberSerializer   ENTITY8_ID =
     new NumberSerializer(
       new String[] {"entity8_id","e8id"}
       ,AuditEventC.class
       ,serializerMap, NumberType.LONG
     );

   private StringSerializer  ENTITY8_CLASS =
     new StringSerializer(
       new String[] {"entity8_class","e8Cls"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  ENTITY8_SHRTNAME =
     new StringSerializer(
       new String[] {"entity8_shortName","e8Nam"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * Ninth entity slot.
    */
   private EntitySerializer    ENTITY_9 =
     new EntitySerializer(new String[] {"entity9","e9"}, serializerMap);

   private NumberSerializer   ENTITY9_ID =
     new NumberSerializer(
        new String[] {"entity9_id","e9id"}
        ,AuditEventC.class
        ,serializerMap, NumberType.LONG
     );

   private StringSerializer  ENTITY9_CLASS =
     new StringSerializer(
       new String[] {"entity9_class","e9Cls"}
        ,AuditEventC.class
        ,serializerMap
     );

   private StringSerializer  ENTITY9_SHRTNAME =
     new StringSerializer(
       new String[] {"entity9_shortName","e9Nam"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * Tenth and last entity slot. Its short names carry two digits ('e10', 'e10id', 'e10Cls',
    * 'e10Nam'), so the short forms are not of fixed length.
    */
   private EntitySerializer    ENTITY_10 =
     new EntitySerializer(new String[] {"entity10","e10"}, serializerMap);

   private NumberSerializer   ENTITY10_ID =
     new NumberSerializer(
       new String[] {"entity10_id","e10id"}
       ,AuditEventC.class
       ,serializerMap, NumberType.LONG
     );

   private StringSerializer  ENTITY10_CLASS =
     new StringSerializer(
       new String[] {"entity10_class","e10Cls"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  ENTITY10_SHRTNAME =
     new StringSerializer(
       new String[] {"entity10_shortName","e10Nam"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * First of twenty free-form string argument slots, stringArg1 to stringArg20, with short names
    * sarg1 to sarg20. All of them bind to AuditEventC.class and share serializerMap.
    */
   private StringSerializer  STRING_ARG1 =
     new StringSerializer(
       new String[] {"stringArg1","sarg1"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  STRING_ARG2 =
     new StringSerializer(
       new String[] {"stringArg2","sarg2"}
        ,AuditEventC.class
        ,serializerMap
     );

   private StringSerializer  STRING_ARG3 =
     new StringSerializer(
       new String[] {"stringArg3","sarg3"}
        ,AuditEventC.class
        ,serializerMap
     );

   private StringSerializer  STRING_ARG4 =
     new StringSerializer(
       new String[] {"stringArg4","sarg4"}
        ,AuditEventC.class
        ,serializerMap
     );

   private StringSerializer  STRING_ARG5 =
     new StringSerializer(
       new String[] {"stringArg5","sarg5"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  STRING_ARG6 =
     new StringSerializer(
       new String[] {"stringArg6","sarg6"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  STRING_ARG7 =
     new StringSerializer(
       new String[] {"stringArg7","sarg7"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  STRING_ARG8 =
     new StringSerializer(
       new String[] {"stringArg8","sarg8"}
       ,AuditEventC.class
       ,serializerMap);

   /**
    * Same settings as the other string slots; only the comma placement differs.
    */
   private StringSerializer  STRING_ARG9 =
     new StringSerializer(
       new String[] {"stringArg9","sarg9"},
        AuditEventC.class,
        serializerMap
     );

   private StringSerializer  STRING_ARG10 =
     new StringSerializer(
       new String[] {"stringArg10","sarg10"},
        AuditEventC.class,
        serializerMap
     );

   private StringSerializer  STRING_ARG11 =
     new StringSerializer(
       new String[] {"stringArg11","sarg11"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  STRING_ARG12 =
     new StringSerializer(
       new String[] {"stringArg12","sarg12"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  STRING_ARG13 =
     new StringSerializer(
       new String[] {"stringArg13","sarg13"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  STRING_ARG14 =
     new StringSerializer(
       new String[] {"stringArg14","sarg14"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  STRING_ARG15 =
     new StringSerializer(
       new String[] {"stringArg15","sarg15"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  STRING_ARG16 =
     new StringSerializer(
       new String[] {"stringArg16","sarg16"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  STRING_ARG17 =
     new StringSerializer(
       new String[] {"stringArg17","sarg17"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  STRING_ARG18 =
     new StringSerializer(
       new String[] {"stringArg18","sarg18"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer  STRING_ARG19 =
     new StringSerializer(
       new String[] {"stringArg19","sarg19"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * Last string slot. The numeric and date slots below use their own 'iarg', 'darg' and 'dtarg'
    * prefixes; every short name in this class is distinct from every other.
    */
   private StringSerializer  STRING_ARG20 =
     new StringSerializer(
       new String[] {"stringArg20","sarg20"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * First of five int slots, declared with NumberType.INT, Jackson's 32-bit integer token type,
    * unlike the LONG ids above; a value beyond int range does not fit this type.
    */
   private NumberSerializer   INT_ARG1 =
     new NumberSerializer(
       new String[] {"intArg1","iarg1"}
       ,AuditEventC.class
       ,serializerMap, NumberType.INT
     );

   private NumberSerializer   INT_ARG2 =
     new NumberSerializer(
       new String[] {"intArg2","iarg2"}
       ,AuditEventC.class
       ,serializerMap, NumberType.INT
     );

   private NumberSerializer   INT_ARG3 =
     new NumberSerializer(
       new String[] {"intArg3","iarg3"}
       ,AuditEventC.class
       ,serializerMap, NumberType.INT
     );

   private NumberSerializer   INT_ARG4 =
     new NumberSerializer(
       new String[] {"intArg4","iarg4"}
       ,AuditEventC.class
       ,serializerMap, NumberType.INT
     );

   /**
    * Last int slot; there are five, against twenty string and twenty-five double slots.
    */
   private NumberSerializer   INT_ARG5 =
     new NumberSerializer(
       new String[] {"intArg5","iarg5"}
       ,AuditEventC.class
       ,serializerMap, NumberType.INT
     );

   /**
    * First of twenty-five double slots, all declared with NumberType.DOUBLE, the same type
    * AmountOfInstrumentSerializer uses for its amount.
    */
   private NumberSerializer   DBL_ARG1 =
     new NumberSerializer(
       new String[] {"dblArg1","darg1"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG2 =
     new NumberSerializer(
       new String[] {"dblArg2","darg2"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG3 =
     new NumberSerializer(
       new String[] {"dblArg3","darg3"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG4 =
     new NumberSerializer(
      new String[] {"dblArg4","darg4"}
      ,AuditEventC.class
      ,serializerMap,
      NumberType.DOUBLE
    );

   private NumberSerializer   DBL_ARG5 =
    new NumberSerializer(
      new String[] {"dblArg5","darg5"}
      ,AuditEventC.class
      ,serializerMap,
      NumberType.DOUBLE
    );

   private NumberSerializer   DBL_ARG6 =
     new NumberSerializer(
       new String[] {"dblArg6","darg6"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG7 =
     new NumberSerializer(
       new String[] {"dblArg7","darg7"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG8 =
     new NumberSerializer(
       new String[] {"dblArg8","darg8"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );
   private NumberSerializer   DBL_ARG9 =
     new NumberSerializer(
       new String[] {"dblArg9","darg9"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );
   /**
    * Tenth double slot. Its short name 'darg10' has two digits, as the string slot names do from
    * sarg10 on.
    */
   private NumberSerializer   DBL_ARG10 =
     new NumberSerializer(
       new String[] {"dblArg10","darg10"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG11 =
     new NumberSerializer(
       new String[] {"dblArg11","darg11"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG12 =
     new NumberSerializer(
       new String[] {"dblArg12","darg12"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG13 =
     new NumberSerializer(
       new String[] {"dblArg13","darg13"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG14 =
     new NumberSerializer(
       new String[] {"dblArg14","darg14"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG15 =
     new NumberSerializer(
       new String[] {"dblArg15","darg15"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG16 =
     new NumberSerializer(
       new String[] {"dblArg16","darg16"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG17 =
     new NumberSerializer(
       new String[] {"dblArg17","darg17"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG18 =
     new NumberSerializer(
       new String[] {"dblArg18","darg18"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
      );

   private NumberSerializer   DBL_ARG19 =
        new NumberSerializer(
          new String[] {"dblArg19","darg19"}
          ,AuditEventC.class
          ,serializerMap,
          NumberType.DOUBLE
        );

   /**
    * Twentieth double slot; five more follow.
    */
   private NumberSerializer   DBL_ARG20 =
    new NumberSerializer(
      new String[] {"dblArg20","darg20"}
      ,AuditEventC.class
      ,serializerMap,
      NumberType.DOUBLE
    );

   private NumberSerializer   DBL_ARG21 =
     new NumberSerializer(
       new String[] {"dblArg21","darg21"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG22 =
     new NumberSerializer(
       new String[] {"dblArg22","darg22"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG23 =
     new NumberSerializer(
        new String[] {"dblArg23","darg23"}
        ,AuditEventC.class
        ,serializerMap,
        NumberType.DOUBLE
     );

   private NumberSerializer   DBL_ARG24 =
     new NumberSerializer(
       new String[] {"dblArg24","darg24"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   /**
    * Last double slot, dblArg25/darg25.
    */
   private NumberSerializer   DBL_ARG25 =
     new NumberSerializer(
       new String[] {"dblArg25","darg25"}
       ,AuditEventC.class
       ,serializerMap,
       NumberType.DOUBLE
     );

   /**
    * The five date-time argument slots use DateTimeSerializer, a different class from the
    * DateSerializer used for the dateTime attribute below. Their short names are dtarg1 to dtarg5.
    */
   private DateTimeSerializer DATE_TIME_ARG1 =
     new DateTimeSerializer(
       new String[] {"dateTimeArg1","dtarg1"}
       ,AuditEventC.class
       ,serializerMap
     );

   private DateTimeSerializer DATE_TIME_ARG2 =
     new DateTimeSerializer(
       new String[] {"dateTimeArg2","dtarg2"}
       ,AuditEventC.class
       ,serializerMap
     );

   private DateTimeSerializer DATE_TIME_ARG3 =
     new DateTimeSerializer(
       new String[] {"dateTimeArg3","dtarg3"}
       ,AuditEventC.class
       ,serializerMap
     );

   private DateTimeSerializer DATE_TIME_ARG4 =
        new DateTimeSerializer(
       new String[] {"dateTimeArg4","dtarg4"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * Last date-time argument slot.
    */
   private DateTimeSerializer DATE_TIME_ARG5 =
     new DateTimeSerializer(
       new String[] {"dateTimeArg5","dtarg5"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * The guid strings for the ten entity slots are declared here, apart from their slot groups.
    * Their short names use an 'ent' prefix ('ent1gd'), where the grouped fields use 'e'.
    */
   private StringSerializer ENTITY1_GUID =
     new StringSerializer(
       new String[] {"entity1_guid","ent1gd"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer ENTITY2_GUID =
     new StringSerializer(
       new String[] {"entity2_guid","ent2gd"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer ENTITY3_GUID =
     new StringSerializer(
       new String[] {"entity3_guid","ent3gd"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer ENTITY4_GUID =
     new StringSerializer(
        new String[] {"entity4_guid","ent4gd"}
        ,AuditEventC.class
        ,serializerMap
     );

   private StringSerializer ENTITY5_GUID =
     new StringSerializer(
       new String[] {"entity5_guid","ent5gd"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer ENTITY6_GUID =
     new StringSerializer(
       new String[] {"entity6_guid","ent6gd"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer ENTITY7_GUID =
     new StringSerializer(
       new String[] {"entity7_guid","ent7gd"},
       AuditEventC.class,
       serializerMap
     );

   private StringSerializer ENTITY8_GUID =
     new StringSerializer(
       new String[] {"entity8_guid","ent8gd"}
       ,AuditEventC.class
       ,serializerMap
     );

   private StringSerializer ENTITY9_GUID =
     new StringSerializer(
       new String[] {"entity9_guid","ent9gd"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * Guid of the tenth entity slot, with short name 'ent10gd'.
    */
   private StringSerializer ENTITY10_GUID =
    new StringSerializer(
      new String[] {"entity10_guid","ent10gd"}
      ,AuditEventC.class
      ,serializerMap
    );

    /**
     * The event's own timestamp uses DateSerializer, not the DateTimeSerializer of the argument
     * slots. Its short name is 'dT', with a capital T.
     */
    private DateSerializer DATE_TIME =
      new DateSerializer(
        new String[] {"dateTime","dT"}
        ,AuditEventC.class
        ,serializerMap
      );

    /**
     * Component, action and type are plain string attributes with short names 'comp', 'act' and
     * 'typ'.
     */
    private StringSerializer COMPONENT =
      new StringSerializer(
        new String[] {"component","comp"}
        ,AuditEventC.class
        ,serializerMap
      );

    private StringSerializer ACTION =
      new StringSerializer(
        new String[] {"action","act"}
        ,AuditEventC.class
        ,serializerMap
      );

    private StringSerializer TYPE =
      new StringSerializer(
        new String[] {"type","typ"}
        ,AuditEventC.class
        ,serializerMap
      );

   /**
    * The facade name is also a plain string, with short name 'fcNm'.
    */
   private StringSerializer FACADE_NAME =
     new StringSerializer(
        new String[] {"facadeName","fcNm"}
        ,AuditEventC.class
        ,serializerMap
      );

   /**
    * The namespace id is LONG, like the entity ids, and is paired with a separate short-name
    * string below.
    */
   private NumberSerializer   NAMESPACE_ID =
     new NumberSerializer(
       new String[] {"namespace_id","nsid"}
       ,AuditEventC.class
       ,serializerMap, NumberType.LONG
     );

   /**
    * The namespace short name is kept as a string, with short name 'nsNm'.
    */
   private StringSerializer NAMESPACE_SHORT_NAME =
     new StringSerializer(
       new String[] {"namespace_shortName","nsNm"}
       ,AuditEventC.class
       ,serializerMap
     );

   //User
   NamedEntitySerializer USER =
     new NamedEntitySerializer(
       new String[] {"user","usr"},
       AuditEventC.class,
       User.class,
       UserC.class,
       serializerMap
     );

   /**
    * The user's short name is a separate string attribute, next to the package-private USER field
    * above. USER is a NamedEntitySerializer built with User.class and UserC.class.
    */
   private StringSerializer USER_SHORT_NAME =
     new StringSerializer(
       new String[] {"user_shortName","usrsNm"}
       ,AuditEventC.class
       ,serializerMap
     );

   //Organization
   NamedEntitySerializer ORGANIZATION =
     new NamedEntitySerializer(
       new String[] {"organization","org"},
       AuditEventC.class,
       Organization.class, 
       OrganizationC.class,
       serializerMap
     );

   /**
    * The organization's short name mirrors the user pair. ORGANIZATION above is a
    * NamedEntitySerializer built with Organization.class and OrganizationC.class.
    */
   private StringSerializer ORG_SHORT_NAME =
     new StringSerializer(
       new String[] {"organization_shortName","orgsNm"}
       ,AuditEventC.class
       ,serializerMap
     );

   /**
    * A plain String on the serializer itself, not a field serializer, with the same name as
    * ORG_SHORT_NAME's full attribute name.
    */
   private String organization_shortName;

  /**
   * Each call returns the event built by AuditFactory.newAuditEvent() rather than calling a
   * constructor directly.
   */
  protected Object createNewInstance()
  { return AuditFactory.newAuditEvent();
  }
}
