/*
 * Configures an EclipseLink project that maps the management server's order, provider,
 * user-session and trade objects, and their custom-field entries, onto relational tables. The
 * constructor runs each apply and build method once. It names the project, attaches a DB2 login,
 * and then registers one class descriptor per persistent class. Each descriptor sets its table,
 * primary key, cache and instantiation policy, then adds column mappings. Orders, user sessions
 * and trades also get a lazy, privately owned one-to-many mapping that joins the custom-field
 * table's ownerId to the owner's guid. Nothing here opens a connection; sessions built from the
 * finished project do that with the login set here.
 */
package com.galtaren.persistence.project;

/**
 * Declares no fields of its own. Every setting lives in the inherited Project state that the
 * constructor fills, so an instance is complete once it is constructed and can be handed to a
 * session.
 */
public class ManagementServerProjectC extends org.eclipse.persistence.sessions.Project {
    /**
     * Sets only the project's name. No descriptor or login built below reads it.
     */
    protected void applyPROJECT() {
        setName("mgmt");
    }
    /**
     * Builds a DB2 login description for the project, using the ODBC driver class and connection
     * string set below.
     */
    protected void applyLOGIN() {
        // A new DatabaseLogin is built on each call. The setLogin call at the end replaces any
        // login the project already held, so calling this twice keeps only the second one.
        org.eclipse.persistence.sessions.DatabaseLogin login = new org.eclipse.persistence.sessions.DatabaseLogin();
        // The user name and password are stored on the login and sent only when a session
        // connects. Building the login opens no connection.
        login.setUserName("mgmtuser");
        login.setPassword("<password>");
        // The driver class is given by name and loaded when a session connects. A driver missing
        // from the classpath therefore fails at login, not while this project is constructed.
        login.setDriverClassName("sun.jdbc.odbc.JdbcOdbcDriver");
        // The connection string goes unchanged to the driver named above. Its prefix must be one
        // that driver accepts, or connecting fails.
        login.setConnectionString("jdbc:odbc:yourDSN");
        // The platform class sets the SQL dialect and the data type conversions used for every
        // descriptor in this project, not only for this login.
        login.setPlatformClassName("org.eclipse.persistence.platform.database.DB2Platform");
        // Attaching the login to the project makes every session created from this project connect
        // with these settings.
        setLogin(login);
    }
    /**
     * Maps ManagementObjectCustomFieldC onto IdcMgmtTradeCF, the same table that
     * buildTradeManagementObjectCustomFieldCDescriptor uses. Rows in that table can be read as
     * either class, so a column change must be made in both descriptors.
     */
    protected void buildManagementObjectCustomFieldCDescriptor() {
        // Every build method follows the same steps in the same order. It sets the class and
        // table, then the primary key, cache and instantiation policy, then the column mappings.
        // It registers the descriptor with addDescriptor as its last call.
        org.eclipse.persistence.descriptors.ClassDescriptor descriptor = new org.eclipse.persistence.descriptors.ClassDescriptor();

        // The mapped class is given as a class literal, so it must be on the classpath at compile
        // time. Its attributes are looked up by the names below when a session logs in, and a name
        // with no matching field fails there.
        descriptor.setJavaClass(com.galtaren.management.ManagementObjectCustomFieldC.class);
        java.util.Vector tables = new java.util.Vector();
        // The descriptor has a single table. Every field name in it is qualified with
        // IdcMgmtTradeCF so that it resolves to that table.
        tables.addElement("IdcMgmtTradeCF");
        descriptor.setTableNames(tables);

        //Principal Key
        descriptor.addPrimaryKeyFieldName("IdcMgmtTradeCF.key");
        // The key is composite, key plus ownerId, so one owner holds at most one row per key. The
        // owners' customFields maps are keyed by getKey, and they depend on this uniqueness.
        descriptor.addPrimaryKeyFieldName("IdcMgmtTradeCF.ownerId");

        // FullIdentityMap keeps every object read or written in memory for the session's life. The
        // size set below is only the starting capacity, not a limit.
        descriptor.setIdentityMapClass(org.eclipse.persistence.internal.identitymaps.FullIdentityMap.class);
        // An object counts as existing only if it is already in the cache. A row written by
        // another process and not yet read here is treated as new, so writing it becomes an INSERT
        // that hits the primary key.
        descriptor.setExistenceChecking("Check cache");

        descriptor.setIdentityMapSize(100);

        //Using reflection to instantiate objects.
        descriptor.createCopyPolicy("constructor");
        // Both policies build instances through the class's no-argument constructor, so each
        // mapped class must keep one.
        descriptor.createInstantiationPolicy("constructor");


        //mapping KEY --> key 
        org.eclipse.persistence.mappings.DirectToFieldMapping keyMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // This mapping sets no get or set method names, so the key attribute is read and written
        // directly as a field by reflection. The class must declare a field named exactly key. The
        // same applies to every mapping in this project that sets no method names.
        keyMapping.setAttributeName("key");
        // With setIsReadOnly(false), the column is included in INSERT and UPDATE statements. A
        // read-only mapping would only be filled on read.
        keyMapping.setIsReadOnly(false);
        // The key column is both mapped here and part of the primary key. Its value and ownerId
        // together are what the identity map looks objects up by. For example, key "a" with
        // ownerId "g1" finds exactly one cached object.
        keyMapping.setFieldName("IdcMgmtTradeCF.key");
        // Each addMapping call attaches the mapping to this descriptor. A mapping that is built
        // but never added is not used.
        descriptor.addMapping(keyMapping);

        //mapping OWNERID --> ownerId 
        org.eclipse.persistence.mappings.DirectToFieldMapping ownerIdMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // ownerId holds the guid of the owning object. It is the second half of the primary key
        // and also the column that the trade descriptor's one-to-many join compares with a trade's
        // guid.
        ownerIdMapping.setAttributeName("ownerId");
        ownerIdMapping.setIsReadOnly(false);
        ownerIdMapping.setFieldName("IdcMgmtTradeCF.ownerId");
        descriptor.addMapping(ownerIdMapping);

        //mapping STRINGVALUE --> value 
        org.eclipse.persistence.mappings.DirectToFieldMapping valueMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // The value attribute is stored in the stringValue column. The attribute and column names
        // differ, so no column named value exists in this table.
        valueMapping.setAttributeName("value");
        valueMapping.setIsReadOnly(false);
        valueMapping.setFieldName("IdcMgmtTradeCF.stringValue");
        descriptor.addMapping(valueMapping);
        // The settings above affect only this local descriptor object until this call hands it to
        // the project.
        addDescriptor(descriptor);
    }
    /**
     * The order row is keyed by guid. Its custom fields are stored in IdcMgmtOrderCF and reached
     * through customFields.
     */
    protected void buildOrderManagementObjectCDescriptor() {
        // Orders are cached and looked up by guid alone, a single-column key, unlike the
        // custom-field descriptors, whose key has two columns.
        org.eclipse.persistence.descriptors.ClassDescriptor descriptor = new org.eclipse.persistence.descriptors.ClassDescriptor();

        descriptor.setJavaClass(com.galtaren.management.order.OrderManagementObjectC.class);
        java.util.Vector tables = new java.util.Vector();
        tables.addElement("IdcMgmtOrder");
        descriptor.setTableNames(tables);

        //Principal Key
        descriptor.addPrimaryKeyFieldName("IdcMgmtOrder.guid");

        // Every order that is read or written stays in this cache until the session ends, so a
        // long-running session holds all the orders it has touched.
        descriptor.setIdentityMapClass(org.eclipse.persistence.internal.identitymaps.FullIdentityMap.class);
        // The existence check is cache-only, as for the custom fields, but here it turns on guid.
        // Writing an order whose guid is already cached gives an UPDATE; any other order gives an
        // INSERT.
        descriptor.setExistenceChecking("Check cache");

        descriptor.setIdentityMapSize(100);

        //Using reflection to instantiate objects.
        descriptor.createCopyPolicy("constructor");
        descriptor.createInstantiationPolicy("constructor");


        //mapping AVERAGERATE --> averageRate 
        org.eclipse.persistence.mappings.DirectToFieldMapping averageRateMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // averageRate and the other plain attributes below are copied between field and column
        // unchanged, apart from the platform's default type conversion.
        averageRateMapping.setAttributeName("averageRate");
        averageRateMapping.setIsReadOnly(false);
        averageRateMapping.setFieldName("IdcMgmtOrder.averageRate");
        descriptor.addMapping(averageRateMapping);

        //mapping BIDOFFER --> bidOffer 
        org.eclipse.persistence.mappings.DirectToFieldMapping bidOfferMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        bidOfferMapping.setAttributeName("bidOffer");
        bidOfferMapping.setIsReadOnly(false);
        bidOfferMapping.setFieldName("IdcMgmtOrder.bidOffer");
        descriptor.addMapping(bidOfferMapping);

        //mapping CURRENCYPAIR --> currencyPair 
        org.eclipse.persistence.mappings.DirectToFieldMapping currencyPairMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        currencyPairMapping.setAttributeName("currencyPair");
        currencyPairMapping.setIsReadOnly(false);
        currencyPairMapping.setFieldName("IdcMgmtOrder.currencyPair");
        descriptor.addMapping(currencyPairMapping);

        //mapping CUSTOMER --> customer 
        org.eclipse.persistence.mappings.DirectToFieldMapping customerMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        customerMapping.setAttributeName("customer");
        customerMapping.setIsReadOnly(false);
        customerMapping.setFieldName("IdcMgmtOrder.customer");
        descriptor.addMapping(customerMapping);

        //mapping GUID --> guid 
        org.eclipse.persistence.mappings.DirectToFieldMapping guidMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // guid is both the primary key column and a mapped attribute, so an order must have its
        // guid set before it is written. The one-to-many join below reads the same value.
        guidMapping.setAttributeName("guid");
        guidMapping.setIsReadOnly(false);
        // guid is read and written through getGUID and setGUID rather than the field, so renaming
        // those methods breaks this mapping at login.
        guidMapping.setGetMethodName("getGUID");
        guidMapping.setSetMethodName("setGUID");
        // The value in this guid column is what IdcMgmtOrderCF.ownerId must hold for a
        // custom-field row to belong to this order.
        guidMapping.setFieldName("IdcMgmtOrder.guid");
        descriptor.addMapping(guidMapping);

        //mapping LASTEVENTTIME --> lastEventTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping lastEventTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        lastEventTimeMapping.setAttributeName("lastEventTime");
        lastEventTimeMapping.setIsReadOnly(false);
        lastEventTimeMapping.setFieldName("IdcMgmtOrder.lastEventTime");
        descriptor.addMapping(lastEventTimeMapping);

        //mapping MATCHEDAMOUNT --> matchedAmount 
        org.eclipse.persistence.mappings.DirectToFieldMapping matchedAmountMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // matchedAmount and orderAmount are stored in separate columns. This descriptor does not
        // relate one value to the other.
        matchedAmountMapping.setAttributeName("matchedAmount");
        matchedAmountMapping.setIsReadOnly(false);
        matchedAmountMapping.setFieldName("IdcMgmtOrder.matchedAmount");
        descriptor.addMapping(matchedAmountMapping);

        //mapping MONITORDATE --> monitorDate 
        org.eclipse.persistence.mappings.DirectToFieldMapping monitorDateMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        monitorDateMapping.setAttributeName("monitorDate");
        monitorDateMapping.setIsReadOnly(false);
        monitorDateMapping.setFieldName("IdcMgmtOrder.monitorDate");
        descriptor.addMapping(monitorDateMapping);

        //mapping ORDERID --> name 
        org.eclipse.persistence.mappings.DirectToFieldMapping nameMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // The name attribute is stored in the orderId column, not in a column called name.
        nameMapping.setAttributeName("name");
        nameMapping.setIsReadOnly(false);
        // Expression queries on the name attribute are translated to the orderId column in SQL.
        // Changing the column therefore takes only this line, and queries written against name
        // stay as they are.
        nameMapping.setFieldName("IdcMgmtOrder.orderId");
        descriptor.addMapping(nameMapping);

        //mapping ORDERAMOUNT --> orderAmount 
        org.eclipse.persistence.mappings.DirectToFieldMapping orderAmountMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        orderAmountMapping.setAttributeName("orderAmount");
        orderAmountMapping.setIsReadOnly(false);
        orderAmountMapping.setFieldName("IdcMgmtOrder.orderAmount");
        descriptor.addMapping(orderAmountMapping);

        //mapping ORDERRATE --> orderRate 
        org.eclipse.persistence.mappings.DirectToFieldMapping orderRateMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        orderRateMapping.setAttributeName("orderRate");
        orderRateMapping.setIsReadOnly(false);
        orderRateMapping.setFieldName("IdcMgmtOrder.orderRate");
        descriptor.addMapping(orderRateMapping);

        //mapping ORDERTYPE --> orderType 
        org.eclipse.persistence.mappings.DirectToFieldMapping orderTypeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        orderTypeMapping.setAttributeName("orderType");
        orderTypeMapping.setIsReadOnly(false);
        orderTypeMapping.setFieldName("IdcMgmtOrder.orderType");
        descriptor.addMapping(orderTypeMapping);

        //mapping SERVER --> server 
        org.eclipse.persistence.mappings.DirectToFieldMapping serverMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        serverMapping.setAttributeName("server");
        serverMapping.setIsReadOnly(false);
        serverMapping.setFieldName("IdcMgmtOrder.server");
        descriptor.addMapping(serverMapping);

        //mapping STATUS --> status 
        org.eclipse.persistence.mappings.DirectToFieldMapping statusMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        statusMapping.setAttributeName("status");
        statusMapping.setIsReadOnly(false);
        statusMapping.setFieldName("IdcMgmtOrder.status");
        descriptor.addMapping(statusMapping);

        //mapping SUBMITTEDTIME --> submittedTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping submittedTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        submittedTimeMapping.setAttributeName("submittedTime");
        submittedTimeMapping.setIsReadOnly(false);
        submittedTimeMapping.setFieldName("IdcMgmtOrder.submittedTime");
        descriptor.addMapping(submittedTimeMapping);

        //mapping TIMEINFORCE --> timeInForce 
        org.eclipse.persistence.mappings.DirectToFieldMapping timeInForceMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        timeInForceMapping.setAttributeName("timeInForce");
        timeInForceMapping.setIsReadOnly(false);
        timeInForceMapping.setFieldName("IdcMgmtOrder.timeInForce");
        descriptor.addMapping(timeInForceMapping);

        //mapping USERNAME --> user 
        org.eclipse.persistence.mappings.DirectToFieldMapping userMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        userMapping.setAttributeName("user");
        userMapping.setIsReadOnly(false);
        // The attribute user is written to the userName column. Trades, by contrast, use an
        // attribute that is itself named userName.
        userMapping.setFieldName("IdcMgmtOrder.userName");
        descriptor.addMapping(userMapping);

        //mapping HASDEALTBASE --> hasDealtBase 
        org.eclipse.persistence.mappings.DirectToFieldMapping mapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        mapping.setAttributeName("hasDealtBase");
        // The converter set below sits between this column and the attribute. Without it, the
        // character read from the column would be assigned to hasDealtBase as it is.
        mapping.setFieldName("IdcMgmtOrder.hasDealtBase");
        mapping.setIsReadOnly(false);
        // The column holds the characters 'T' and 'F', and the converter turns them into Boolean
        // true and false on read and back on write. Only these two values are mapped.
        org.eclipse.persistence.mappings.converters.ObjectTypeConverter converter = new org.eclipse.persistence.mappings.converters.ObjectTypeConverter();
        // As a worked case, an order whose hasDealtBase is true is written with 'T' in the column,
        // and reading 'T' back yields Boolean true again.
        converter.addConversionValue(new Character('F'), new Boolean("false"));
        converter.addConversionValue(new Character('T'), new Boolean("true"));

        // The converter takes effect only once it is attached to the mapping. Attaching it after
        // addDescriptor would still reach the same mapping object, but this method attaches it
        // first.
        mapping.setConverter(converter);
        descriptor.addMapping(mapping);

        //mapping ISMAKERTAKER --> isMakerTaker 
        org.eclipse.persistence.mappings.DirectToFieldMapping mapping1 = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // isMakerTaker follows the same layout as hasDealtBase, with a column of the same name and
        // a 'T'/'F' converter.
        mapping1.setAttributeName("isMakerTaker");
        mapping1.setFieldName("IdcMgmtOrder.isMakerTaker");
        mapping1.setIsReadOnly(false);
        // A separate converter with the same 'T'/'F' table as hasDealtBase. It can be changed
        // without affecting that mapping.
        org.eclipse.persistence.mappings.converters.ObjectTypeConverter converter1 = new org.eclipse.persistence.mappings.converters.ObjectTypeConverter();
        converter1.addConversionValue(new Character('F'), new Boolean("false"));
        converter1.addConversionValue(new Character('T'), new Boolean("true"));

        mapping1.setConverter(converter1);
        descriptor.addMapping(mapping1);

        //1:m mapping CUSTOMFIELDS --> customFields 
        org.eclipse.persistence.mappings.OneToManyMapping oneToManyMapping = new org.eclipse.persistence.mappings.OneToManyMapping();
        // Because indirection is turned on, the attribute holds a value holder rather than the map
        // itself. The map is built from the database when it is first accessed.
        oneToManyMapping.setAttributeName("customFields");
        oneToManyMapping.setIsReadOnly(false);
        // customFields is loaded from the database only on first access, not when the order is
        // read.
        oneToManyMapping.setUsesIndirection(true);
        // The reference class must have its own descriptor in this project.
        // buildOrderManagementObjectCustomFieldCDescriptor supplies it, and a session cannot log
        // in without it.
        oneToManyMapping.setReferenceClass(com.galtaren.management.order.OrderManagementObjectCustomFieldC.class);
        // Custom fields belong only to their order. Deleting the order deletes its custom-field
        // rows, and removing an entry from the map deletes that row.
        oneToManyMapping.setIsPrivateOwned(true);
        // The collection is a HashMap keyed by each custom field's getKey. Two fields with the
        // same key would collide in the map, and the composite primary key prevents that.
        oneToManyMapping.useMapClass(java.util.HashMap.class, "getKey");

        //Target Foreign Keys	
        oneToManyMapping.addTargetForeignKeyFieldName("IdcMgmtOrderCF.ownerId", "IdcMgmtOrder.guid");
        // The join selects IdcMgmtOrderCF rows whose ownerId equals this order's guid. The ownerId
        // column itself is written by the custom-field descriptor's ownerId mapping, so each
        // custom field must carry its order's guid in ownerId to be loaded again.
        descriptor.addMapping(oneToManyMapping);

        addDescriptor(descriptor);
    }
    /**
     * Maps order custom fields onto IdcMgmtOrderCF, with three columns and a key made of key plus
     * ownerId. Each row is one key/value pair that belongs to the order whose guid is in ownerId.
     */
    protected void buildOrderManagementObjectCustomFieldCDescriptor() {
        org.eclipse.persistence.descriptors.ClassDescriptor descriptor = new org.eclipse.persistence.descriptors.ClassDescriptor();

        descriptor.setJavaClass(com.galtaren.management.order.OrderManagementObjectCustomFieldC.class);
        java.util.Vector tables = new java.util.Vector();
        tables.addElement("IdcMgmtOrderCF");
        descriptor.setTableNames(tables);

        //Principal Key
        descriptor.addPrimaryKeyFieldName("IdcMgmtOrderCF.key");
        // Because ownerId completes the key, the same key may appear once for each order. For
        // example, key "x" under orders g1 and g2 gives two rows and two cached objects.
        descriptor.addPrimaryKeyFieldName("IdcMgmtOrderCF.ownerId");

        descriptor.setIdentityMapClass(org.eclipse.persistence.internal.identitymaps.FullIdentityMap.class);
        descriptor.setExistenceChecking("Check cache");

        descriptor.setIdentityMapSize(100);

        //Using reflection to instantiate objects.
        descriptor.createCopyPolicy("constructor");
        descriptor.createInstantiationPolicy("constructor");


        //mapping KEY --> key 
        org.eclipse.persistence.mappings.DirectToFieldMapping keyMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // key is mapped as an ordinary attribute as well as being a primary key column, so reads
        // fill it and writes send it.
        keyMapping.setAttributeName("key");
        keyMapping.setIsReadOnly(false);
        keyMapping.setFieldName("IdcMgmtOrderCF.key");
        descriptor.addMapping(keyMapping);

        //mapping OWNERID --> ownerId 
        org.eclipse.persistence.mappings.DirectToFieldMapping ownerIdMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // ownerId must equal the owning order's guid. It is the target foreign key that the
        // order's one-to-many mapping matches against.
        ownerIdMapping.setAttributeName("ownerId");
        ownerIdMapping.setIsReadOnly(false);
        ownerIdMapping.setFieldName("IdcMgmtOrderCF.ownerId");
        descriptor.addMapping(ownerIdMapping);

        //mapping STRINGVALUE --> value 
        org.eclipse.persistence.mappings.DirectToFieldMapping valueMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        valueMapping.setAttributeName("value");
        valueMapping.setIsReadOnly(false);
        valueMapping.setFieldName("IdcMgmtOrderCF.stringValue");
        descriptor.addMapping(valueMapping);
        addDescriptor(descriptor);
    }
    /**
     * Provider rows are keyed by guid and have no custom fields.
     */
    protected void buildProviderManagementObjectCDescriptor() {
        // Providers are stand-alone rows: guid key, the shared cache settings and direct mappings
        // only, with no converter and no relationship mapping.
        org.eclipse.persistence.descriptors.ClassDescriptor descriptor = new org.eclipse.persistence.descriptors.ClassDescriptor();

        descriptor.setJavaClass(com.galtaren.management.provider.ProviderManagementObjectC.class);
        java.util.Vector tables = new java.util.Vector();
        tables.addElement("IdcMgmtProvider");
        descriptor.setTableNames(tables);

        //Principal Key
        descriptor.addPrimaryKeyFieldName("IdcMgmtProvider.guid");

        descriptor.setIdentityMapClass(org.eclipse.persistence.internal.identitymaps.FullIdentityMap.class);
        descriptor.setExistenceChecking("Check cache");

        descriptor.setIdentityMapSize(100);

        //Using reflection to instantiate objects.
        descriptor.createCopyPolicy("constructor");
        descriptor.createInstantiationPolicy("constructor");


        //mapping CONNECTIONSTATUS --> connectionStatus 
        org.eclipse.persistence.mappings.DirectToFieldMapping connectionStatusMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // connectionStatus and rateStatus have no converters, so the Java types of these
        // attributes must accept whatever the driver returns for those columns.
        connectionStatusMapping.setAttributeName("connectionStatus");
        connectionStatusMapping.setIsReadOnly(false);
        connectionStatusMapping.setFieldName("IdcMgmtProvider.connectionStatus");
        descriptor.addMapping(connectionStatusMapping);

        //mapping GUID --> guid 
        org.eclipse.persistence.mappings.DirectToFieldMapping guidMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        guidMapping.setAttributeName("guid");
        guidMapping.setIsReadOnly(false);
        // Accessed through getGUID and setGUID, the same as in the other guid mappings.
        guidMapping.setGetMethodName("getGUID");
        guidMapping.setSetMethodName("setGUID");
        guidMapping.setFieldName("IdcMgmtProvider.guid");
        descriptor.addMapping(guidMapping);

        //mapping MARKETDATALASTUPDATETIME --> marketDataLastUpdateTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping marketDataLastUpdateTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        marketDataLastUpdateTimeMapping.setAttributeName("marketDataLastUpdateTime");
        marketDataLastUpdateTimeMapping.setIsReadOnly(false);
        marketDataLastUpdateTimeMapping.setFieldName("IdcMgmtProvider.marketDataLastUpdateTime");
        descriptor.addMapping(marketDataLastUpdateTimeMapping);

        //mapping MARKETDATAUPDATERATE --> marketDataUpdateRate 
        org.eclipse.persistence.mappings.DirectToFieldMapping marketDataUpdateRateMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // Each rate and time below is mapped to its own column. This descriptor does not tie the
        // min, max and current values together.
        marketDataUpdateRateMapping.setAttributeName("marketDataUpdateRate");
        marketDataUpdateRateMapping.setIsReadOnly(false);
        marketDataUpdateRateMapping.setFieldName("IdcMgmtProvider.marketDataUpdateRate");
        descriptor.addMapping(marketDataUpdateRateMapping);

        //mapping MARKETDATAUPDATETIME --> marketDataUpdateTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping marketDataUpdateTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        marketDataUpdateTimeMapping.setAttributeName("marketDataUpdateTime");
        marketDataUpdateTimeMapping.setIsReadOnly(false);
        marketDataUpdateTimeMapping.setFieldName("IdcMgmtProvider.marketDataUpdateTime");
        descriptor.addMapping(marketDataUpdateTimeMapping);

        //mapping MAXUPDATERATE --> maxUpdateRate 
        org.eclipse.persistence.mappings.DirectToFieldMapping maxUpdateRateMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        maxUpdateRateMapping.setAttributeName("maxUpdateRate");
        maxUpdateRateMapping.setIsReadOnly(false);
        maxUpdateRateMapping.setFieldName("IdcMgmtProvider.maxUpdateRate");
        descriptor.addMapping(maxUpdateRateMapping);

        //mapping MAXUPDATETIME --> maxUpdateTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping maxUpdateTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        maxUpdateTimeMapping.setAttributeName("maxUpdateTime");
        maxUpdateTimeMapping.setIsReadOnly(false);
        maxUpdateTimeMapping.setFieldName("IdcMgmtProvider.maxUpdateTime");
        descriptor.addMapping(maxUpdateTimeMapping);

        //mapping MINUPDATERATE --> minUpdateRate 
        org.eclipse.persistence.mappings.DirectToFieldMapping minUpdateRateMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        minUpdateRateMapping.setAttributeName("minUpdateRate");
        minUpdateRateMapping.setIsReadOnly(false);
        minUpdateRateMapping.setFieldName("IdcMgmtProvider.minUpdateRate");
        descriptor.addMapping(minUpdateRateMapping);

        //mapping MINUPDATETIME --> minUpdateTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping minUpdateTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        minUpdateTimeMapping.setAttributeName("minUpdateTime");
        minUpdateTimeMapping.setIsReadOnly(false);
        minUpdateTimeMapping.setFieldName("IdcMgmtProvider.minUpdateTime");
        descriptor.addMapping(minUpdateTimeMapping);

        //mapping MONITORDATE --> monitorDate 
        org.eclipse.persistence.mappings.DirectToFieldMapping monitorDateMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        monitorDateMapping.setAttributeName("monitorDate");
        monitorDateMapping.setIsReadOnly(false);
        monitorDateMapping.setFieldName("IdcMgmtProvider.monitorDate");
        descriptor.addMapping(monitorDateMapping);

        //mapping NAME --> name 
        org.eclipse.persistence.mappings.DirectToFieldMapping nameMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // Unlike orders and trades, the provider's name attribute is stored in a column that is
        // itself called name.
        nameMapping.setAttributeName("name");
        nameMapping.setIsReadOnly(false);
        nameMapping.setFieldName("IdcMgmtProvider.name");
        descriptor.addMapping(nameMapping);

        //mapping PROVIDERUPSINCE --> providerUpSince 
        org.eclipse.persistence.mappings.DirectToFieldMapping providerUpSinceMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        providerUpSinceMapping.setAttributeName("providerUpSince");
        providerUpSinceMapping.setIsReadOnly(false);
        providerUpSinceMapping.setFieldName("IdcMgmtProvider.providerUpSince");
        descriptor.addMapping(providerUpSinceMapping);

        //mapping RATESTATUS --> rateStatus 
        org.eclipse.persistence.mappings.DirectToFieldMapping rateStatusMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        rateStatusMapping.setAttributeName("rateStatus");
        rateStatusMapping.setIsReadOnly(false);
        rateStatusMapping.setFieldName("IdcMgmtProvider.rateStatus");
        descriptor.addMapping(rateStatusMapping);

        //mapping RESPONSEPERIOD --> responsePeriod 
        org.eclipse.persistence.mappings.DirectToFieldMapping responsePeriodMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // responsePeriod is mapped in both the provider and user-session descriptors. Each mapping
        // is independent and names its own table.
        responsePeriodMapping.setAttributeName("responsePeriod");
        responsePeriodMapping.setIsReadOnly(false);
        responsePeriodMapping.setFieldName("IdcMgmtProvider.responsePeriod");
        descriptor.addMapping(responsePeriodMapping);

        //mapping SERVER --> server 
        org.eclipse.persistence.mappings.DirectToFieldMapping serverMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        serverMapping.setAttributeName("server");
        serverMapping.setIsReadOnly(false);
        serverMapping.setFieldName("IdcMgmtProvider.server");
        descriptor.addMapping(serverMapping);

        //mapping TRADINGENDHOUR --> tradingEndHour 
        org.eclipse.persistence.mappings.DirectToFieldMapping tradingEndHourMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // The trading hours are plain columns, and the mapping places no range on their values.
        tradingEndHourMapping.setAttributeName("tradingEndHour");
        tradingEndHourMapping.setIsReadOnly(false);
        tradingEndHourMapping.setFieldName("IdcMgmtProvider.tradingEndHour");
        descriptor.addMapping(tradingEndHourMapping);

        //mapping TRADINGSTARTHOUR --> tradingStartHour 
        org.eclipse.persistence.mappings.DirectToFieldMapping tradingStartHourMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        tradingStartHourMapping.setAttributeName("tradingStartHour");
        tradingStartHourMapping.setIsReadOnly(false);
        tradingStartHourMapping.setFieldName("IdcMgmtProvider.tradingStartHour");
        descriptor.addMapping(tradingStartHourMapping);
        addDescriptor(descriptor);
    }
    /**
     * Maps user sessions onto IdcMgmtUserSession, keyed by guid, with a lazy, privately owned map
     * of custom fields held in IdcMgmtUserSessionCF.
     */
    protected void buildUserSessionManagementObjectCDescriptor() {
        org.eclipse.persistence.descriptors.ClassDescriptor descriptor = new org.eclipse.persistence.descriptors.ClassDescriptor();

        descriptor.setJavaClass(com.galtaren.management.session.UserSessionManagementObjectC.class);
        java.util.Vector tables = new java.util.Vector();
        tables.addElement("IdcMgmtUserSession");
        descriptor.setTableNames(tables);

        //Principal Key
        descriptor.addPrimaryKeyFieldName("IdcMgmtUserSession.guid");

        descriptor.setIdentityMapClass(org.eclipse.persistence.internal.identitymaps.FullIdentityMap.class);
        descriptor.setExistenceChecking("Check cache");

        descriptor.setIdentityMapSize(100);

        //Using reflection to instantiate objects.
        descriptor.createCopyPolicy("constructor");
        descriptor.createInstantiationPolicy("constructor");


        //mapping CLIENTVERSION --> clientVersion 
        org.eclipse.persistence.mappings.DirectToFieldMapping clientVersionMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        clientVersionMapping.setAttributeName("clientVersion");
        clientVersionMapping.setIsReadOnly(false);
        clientVersionMapping.setFieldName("IdcMgmtUserSession.clientVersion");
        descriptor.addMapping(clientVersionMapping);

        //mapping GUID --> guid 
        org.eclipse.persistence.mappings.DirectToFieldMapping guidMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        guidMapping.setAttributeName("guid");
        guidMapping.setIsReadOnly(false);
        // As for the other owners, the session's guid goes through getGUID and setGUID, while
        // every other attribute in this descriptor uses direct field access.
        guidMapping.setGetMethodName("getGUID");
        guidMapping.setSetMethodName("setGUID");
        guidMapping.setFieldName("IdcMgmtUserSession.guid");
        descriptor.addMapping(guidMapping);

        //mapping IPADDRESS --> IPaddress 
        org.eclipse.persistence.mappings.DirectToFieldMapping iPaddressMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // IPaddress is case-sensitive and must match the field in the class exactly, because field
        // access resolves it by name.
        iPaddressMapping.setAttributeName("IPaddress");
        iPaddressMapping.setIsReadOnly(false);
        iPaddressMapping.setFieldName("IdcMgmtUserSession.IPaddress");
        descriptor.addMapping(iPaddressMapping);

        //mapping ISLOGGEDIN --> isLoggedIn 
        org.eclipse.persistence.mappings.DirectToFieldMapping isLoggedInMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // isLoggedIn and isTrading have no converter, unlike the order flags, so the column value
        // passes to the attribute as the driver returns it.
        isLoggedInMapping.setAttributeName("isLoggedIn");
        isLoggedInMapping.setIsReadOnly(false);
        isLoggedInMapping.setFieldName("IdcMgmtUserSession.isLoggedIn");
        descriptor.addMapping(isLoggedInMapping);

        //mapping ISTRADING --> isTrading 
        org.eclipse.persistence.mappings.DirectToFieldMapping isTradingMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        isTradingMapping.setAttributeName("isTrading");
        isTradingMapping.setIsReadOnly(false);
        isTradingMapping.setFieldName("IdcMgmtUserSession.isTrading");
        descriptor.addMapping(isTradingMapping);

        //mapping LASTACCESSTIME --> lastAccessTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping lastAccessTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        lastAccessTimeMapping.setAttributeName("lastAccessTime");
        lastAccessTimeMapping.setIsReadOnly(false);
        lastAccessTimeMapping.setFieldName("IdcMgmtUserSession.lastAccessTime");
        descriptor.addMapping(lastAccessTimeMapping);

        //mapping LASTTRADETIME --> lastTradeTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping lastTradeTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        lastTradeTimeMapping.setAttributeName("lastTradeTime");
        lastTradeTimeMapping.setIsReadOnly(false);
        lastTradeTimeMapping.setFieldName("IdcMgmtUserSession.lastTradeTime");
        descriptor.addMapping(lastTradeTimeMapping);

        //mapping LOGINTIME --> loginTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping loginTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        loginTimeMapping.setAttributeName("loginTime");
        loginTimeMapping.setIsReadOnly(false);
        loginTimeMapping.setFieldName("IdcMgmtUserSession.loginTime");
        descriptor.addMapping(loginTimeMapping);

        //mapping LOGOUTREASON --> logoutReason 
        org.eclipse.persistence.mappings.DirectToFieldMapping logoutReasonMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        logoutReasonMapping.setAttributeName("logoutReason");
        logoutReasonMapping.setIsReadOnly(false);
        logoutReasonMapping.setFieldName("IdcMgmtUserSession.logoutReason");
        descriptor.addMapping(logoutReasonMapping);

        //mapping LOGOUTTIME --> logoutTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping logoutTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        logoutTimeMapping.setAttributeName("logoutTime");
        logoutTimeMapping.setIsReadOnly(false);
        logoutTimeMapping.setFieldName("IdcMgmtUserSession.logoutTime");
        descriptor.addMapping(logoutTimeMapping);

        //mapping MONITORDATE --> monitorDate 
        org.eclipse.persistence.mappings.DirectToFieldMapping monitorDateMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        monitorDateMapping.setAttributeName("monitorDate");
        monitorDateMapping.setIsReadOnly(false);
        monitorDateMapping.setFieldName("IdcMgmtUserSession.monitorDate");
        descriptor.addMapping(monitorDateMapping);

        //mapping NAME --> name 
        org.eclipse.persistence.mappings.DirectToFieldMapping nameMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // The session's name attribute maps to a column called name, as it does for providers.
        nameMapping.setAttributeName("name");
        nameMapping.setIsReadOnly(false);
        nameMapping.setFieldName("IdcMgmtUserSession.name");
        descriptor.addMapping(nameMapping);

        //mapping NETWORK --> network 
        org.eclipse.persistence.mappings.DirectToFieldMapping networkMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        networkMapping.setAttributeName("network");
        networkMapping.setIsReadOnly(false);
        networkMapping.setFieldName("IdcMgmtUserSession.network");
        descriptor.addMapping(networkMapping);

        //mapping ORGNAME --> orgName 
        org.eclipse.persistence.mappings.DirectToFieldMapping orgNameMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // orgName is also mapped on trades, to IdcMgmtTrade.orgName. The two columns are separate,
        // and no mapping links sessions to trades.
        orgNameMapping.setAttributeName("orgName");
        orgNameMapping.setIsReadOnly(false);
        orgNameMapping.setFieldName("IdcMgmtUserSession.orgName");
        descriptor.addMapping(orgNameMapping);

        //mapping PROTOCOL --> protocol 
        org.eclipse.persistence.mappings.DirectToFieldMapping protocolMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        protocolMapping.setAttributeName("protocol");
        protocolMapping.setIsReadOnly(false);
        protocolMapping.setFieldName("IdcMgmtUserSession.protocol");
        descriptor.addMapping(protocolMapping);

        //mapping RESPONSEPERIOD --> responsePeriod 
        org.eclipse.persistence.mappings.DirectToFieldMapping responsePeriodMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        responsePeriodMapping.setAttributeName("responsePeriod");
        responsePeriodMapping.setIsReadOnly(false);
        responsePeriodMapping.setFieldName("IdcMgmtUserSession.responsePeriod");
        descriptor.addMapping(responsePeriodMapping);

        //mapping SERVER --> server 
        org.eclipse.persistence.mappings.DirectToFieldMapping serverMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        serverMapping.setAttributeName("server");
        serverMapping.setIsReadOnly(false);
        // Same pattern as for orders: the custom fields live in IdcMgmtUserSessionCF, are
        // lazy-loaded, privately owned, and keyed by getKey.
        serverMapping.setFieldName("IdcMgmtUserSession.server");
        descriptor.addMapping(serverMapping);

        //1:m mapping CUSTOMFIELDS --> customFields 
        org.eclipse.persistence.mappings.OneToManyMapping oneToManyMapping = new org.eclipse.persistence.mappings.OneToManyMapping();
        // The attribute name customFields is also used on orders and trades. Each of those
        // mappings points at its own reference class and table.
        oneToManyMapping.setAttributeName("customFields");
        oneToManyMapping.setIsReadOnly(false);
        oneToManyMapping.setUsesIndirection(true);
        // The reference class is the session custom-field class, whose descriptor is built by the
        // next method. A session needs both descriptors to log in.
        oneToManyMapping.setReferenceClass(com.galtaren.management.session.UserSessionManagementObjectCustomFieldC.class);
        // For example, removing key "k" from a session's map and committing deletes the
        // IdcMgmtUserSessionCF row that has key "k" and that session's guid.
        oneToManyMapping.setIsPrivateOwned(true);
        oneToManyMapping.useMapClass(java.util.HashMap.class, "getKey");

        //Target Foreign Keys	
        oneToManyMapping.addTargetForeignKeyFieldName("IdcMgmtUserSessionCF.ownerId", "IdcMgmtUserSession.guid");
        // The join reads IdcMgmtUserSessionCF rows whose ownerId equals this session's guid. Each
        // custom field's ownerId therefore has to be set to that guid.
        descriptor.addMapping(oneToManyMapping);

        addDescriptor(descriptor);
    }
    /**
     * Maps session custom fields onto IdcMgmtUserSessionCF, one key/value row per session and key,
     * with a composite key of key plus ownerId.
     */
    protected void buildUserSessionManagementObjectCustomFieldCDescriptor() {
        org.eclipse.persistence.descriptors.ClassDescriptor descriptor = new org.eclipse.persistence.descriptors.ClassDescriptor();

        descriptor.setJavaClass(com.galtaren.management.session.UserSessionManagementObjectCustomFieldC.class);
        java.util.Vector tables = new java.util.Vector();
        tables.addElement("IdcMgmtUserSessionCF");
        descriptor.setTableNames(tables);

        //Principal Key
        descriptor.addPrimaryKeyFieldName("IdcMgmtUserSessionCF.key");
        // With two primary-key fields, lookups and deletes need both values. Deleting an entry,
        // for example, matches on both key and ownerId.
        descriptor.addPrimaryKeyFieldName("IdcMgmtUserSessionCF.ownerId");

        descriptor.setIdentityMapClass(org.eclipse.persistence.internal.identitymaps.FullIdentityMap.class);
        descriptor.setExistenceChecking("Check cache");

        descriptor.setIdentityMapSize(100);

        //Using reflection to instantiate objects.
        descriptor.createCopyPolicy("constructor");
        descriptor.createInstantiationPolicy("constructor");


        //mapping KEY --> key 
        org.eclipse.persistence.mappings.DirectToFieldMapping keyMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        keyMapping.setAttributeName("key");
        keyMapping.setIsReadOnly(false);
        keyMapping.setFieldName("IdcMgmtUserSessionCF.key");
        descriptor.addMapping(keyMapping);

        //mapping OWNERID --> ownerId 
        org.eclipse.persistence.mappings.DirectToFieldMapping ownerIdMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        ownerIdMapping.setAttributeName("ownerId");
        ownerIdMapping.setIsReadOnly(false);
        ownerIdMapping.setFieldName("IdcMgmtUserSessionCF.ownerId");
        descriptor.addMapping(ownerIdMapping);

        //mapping STRINGVALUE --> value 
        org.eclipse.persistence.mappings.DirectToFieldMapping valueMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        valueMapping.setAttributeName("value");
        valueMapping.setIsReadOnly(false);
        valueMapping.setFieldName("IdcMgmtUserSessionCF.stringValue");
        descriptor.addMapping(valueMapping);
        addDescriptor(descriptor);
    }
    /**
     * Maps trades onto IdcMgmtTrade, keyed by guid. Two attributes are mapped to lower-case column
     * names, and a custom-field map is read from IdcMgmtTradeCF.
     */
    protected void buildTradeManagementObjectCDescriptor() {
        org.eclipse.persistence.descriptors.ClassDescriptor descriptor = new org.eclipse.persistence.descriptors.ClassDescriptor();

        descriptor.setJavaClass(com.galtaren.management.trade.TradeManagementObjectC.class);
        java.util.Vector tables = new java.util.Vector();
        tables.addElement("IdcMgmtTrade");
        descriptor.setTableNames(tables);

        //Principal Key
        descriptor.addPrimaryKeyFieldName("IdcMgmtTrade.guid");

        descriptor.setIdentityMapClass(org.eclipse.persistence.internal.identitymaps.FullIdentityMap.class);
        descriptor.setExistenceChecking("Check cache");

        descriptor.setIdentityMapSize(100);

        //Using reflection to instantiate objects.
        descriptor.createCopyPolicy("constructor");
        descriptor.createInstantiationPolicy("constructor");


        //mapping CCYPAIR --> ccyPair 
        org.eclipse.persistence.mappings.DirectToFieldMapping ccyPairMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // ccyPair maps to IdcMgmtTrade.ccyPair, whereas the order descriptor uses currencyPair for
        // both its attribute and its column.
        ccyPairMapping.setAttributeName("ccyPair");
        ccyPairMapping.setIsReadOnly(false);
        ccyPairMapping.setFieldName("IdcMgmtTrade.ccyPair");
        descriptor.addMapping(ccyPairMapping);

        //mapping COUNTERPARTY --> counterparty 
        org.eclipse.persistence.mappings.DirectToFieldMapping counterpartyMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        counterpartyMapping.setAttributeName("counterparty");
        counterpartyMapping.setIsReadOnly(false);
        counterpartyMapping.setFieldName("IdcMgmtTrade.counterparty");
        descriptor.addMapping(counterpartyMapping);

        //mapping DEALTAMOUNT --> dealtAmount 
        org.eclipse.persistence.mappings.DirectToFieldMapping dealtAmountMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        dealtAmountMapping.setAttributeName("dealtAmount");
        dealtAmountMapping.setIsReadOnly(false);
        dealtAmountMapping.setFieldName("IdcMgmtTrade.dealtAmount");
        descriptor.addMapping(dealtAmountMapping);

        //mapping DEALTYPE --> dealType 
        org.eclipse.persistence.mappings.DirectToFieldMapping dealTypeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        dealTypeMapping.setAttributeName("dealType");
        dealTypeMapping.setIsReadOnly(false);
        dealTypeMapping.setFieldName("IdcMgmtTrade.dealType");
        descriptor.addMapping(dealTypeMapping);

        //mapping DESCRIPTION --> description 
        org.eclipse.persistence.mappings.DirectToFieldMapping descriptionMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        descriptionMapping.setAttributeName("description");
        descriptionMapping.setIsReadOnly(false);
        descriptionMapping.setFieldName("IdcMgmtTrade.description");
        descriptor.addMapping(descriptionMapping);

        //mapping EXTERNALDEALID --> externalDealID 
        org.eclipse.persistence.mappings.DirectToFieldMapping externalDealIDMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        externalDealIDMapping.setAttributeName("externalDealID");
        externalDealIDMapping.setIsReadOnly(false);
        externalDealIDMapping.setFieldName("IdcMgmtTrade.externalDealID");
        descriptor.addMapping(externalDealIDMapping);

        //mapping GUID --> guid 
        org.eclipse.persistence.mappings.DirectToFieldMapping guidMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        guidMapping.setAttributeName("guid");
        guidMapping.setIsReadOnly(false);
        // guid again goes through getGUID and setGUID. It is the value IdcMgmtTradeCF.ownerId must
        // hold for a custom field to belong to this trade.
        guidMapping.setGetMethodName("getGUID");
        guidMapping.setSetMethodName("setGUID");
        guidMapping.setFieldName("IdcMgmtTrade.guid");
        descriptor.addMapping(guidMapping);

        //mapping ISBUY --> isBuy 
        org.eclipse.persistence.mappings.DirectToFieldMapping isBuyMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // isBuy has no 'T'/'F' converter, so the column value reaches the attribute without
        // conversion.
        isBuyMapping.setAttributeName("isBuy");
        isBuyMapping.setIsReadOnly(false);
        isBuyMapping.setFieldName("IdcMgmtTrade.isBuy");
        descriptor.addMapping(isBuyMapping);

        //mapping MONITORDATE --> monitorDate 
        org.eclipse.persistence.mappings.DirectToFieldMapping monitorDateMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        monitorDateMapping.setAttributeName("monitorDate");
        monitorDateMapping.setIsReadOnly(false);
        monitorDateMapping.setFieldName("IdcMgmtTrade.monitorDate");
        descriptor.addMapping(monitorDateMapping);

        //mapping DEALID --> name 
        org.eclipse.persistence.mappings.DirectToFieldMapping nameMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // The name attribute is stored in the dealID column.
        nameMapping.setAttributeName("name");
        nameMapping.setIsReadOnly(false);
        nameMapping.setFieldName("IdcMgmtTrade.dealID");
        descriptor.addMapping(nameMapping);

        //mapping ORDERID --> orderID 
        org.eclipse.persistence.mappings.DirectToFieldMapping orderIDMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // orderID is a plain column. No relationship mapping links a trade to an order object, so
        // relating the two is left to queries.
        orderIDMapping.setAttributeName("orderID");
        orderIDMapping.setIsReadOnly(false);
        orderIDMapping.setFieldName("IdcMgmtTrade.orderID");
        descriptor.addMapping(orderIDMapping);

        //mapping ORGNAME --> orgName 
        org.eclipse.persistence.mappings.DirectToFieldMapping orgNameMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        orgNameMapping.setAttributeName("orgName");
        orgNameMapping.setIsReadOnly(false);
        orgNameMapping.setFieldName("IdcMgmtTrade.orgName");
        descriptor.addMapping(orgNameMapping);

        //mapping PROVIDERNAME --> providerName 
        org.eclipse.persistence.mappings.DirectToFieldMapping providerNameMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // providerName is stored as a plain value, not as a reference to a provider object.
        providerNameMapping.setAttributeName("providerName");
        providerNameMapping.setIsReadOnly(false);
        providerNameMapping.setFieldName("IdcMgmtTrade.providerName");
        descriptor.addMapping(providerNameMapping);

        //mapping RATE --> rate 
        org.eclipse.persistence.mappings.DirectToFieldMapping rateMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        rateMapping.setAttributeName("rate");
        rateMapping.setIsReadOnly(false);
        rateMapping.setFieldName("IdcMgmtTrade.rate");
        descriptor.addMapping(rateMapping);

        //mapping RECEIVEDTIME --> receivedTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping receivedTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        receivedTimeMapping.setAttributeName("receivedTime");
        receivedTimeMapping.setIsReadOnly(false);
        receivedTimeMapping.setFieldName("IdcMgmtTrade.receivedTime");
        descriptor.addMapping(receivedTimeMapping);

        //mapping RESPONSETIME --> responseTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping responseTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        responseTimeMapping.setAttributeName("responseTime");
        responseTimeMapping.setIsReadOnly(false);
        responseTimeMapping.setFieldName("IdcMgmtTrade.responseTime");
        descriptor.addMapping(responseTimeMapping);

        //mapping SENTTIME --> sentTime 
        org.eclipse.persistence.mappings.DirectToFieldMapping sentTimeMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        sentTimeMapping.setAttributeName("sentTime");
        sentTimeMapping.setIsReadOnly(false);
        sentTimeMapping.setFieldName("IdcMgmtTrade.sentTime");
        descriptor.addMapping(sentTimeMapping);

        //mapping SERVER --> server 
        org.eclipse.persistence.mappings.DirectToFieldMapping serverMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        serverMapping.setAttributeName("server");
        serverMapping.setIsReadOnly(false);
        serverMapping.setFieldName("IdcMgmtTrade.server");
        descriptor.addMapping(serverMapping);

        //mapping SETTLEMENTAMOUNT --> settlementAmount 
        org.eclipse.persistence.mappings.DirectToFieldMapping settlementAmountMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        settlementAmountMapping.setAttributeName("settlementAmount");
        settlementAmountMapping.setIsReadOnly(false);
        settlementAmountMapping.setFieldName("IdcMgmtTrade.settlementAmount");
        descriptor.addMapping(settlementAmountMapping);

        //mapping SETTLEMENTAMOUNTASUSD --> settlementAmountAsUSD 
        org.eclipse.persistence.mappings.DirectToFieldMapping settlementAmountAsUSDMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // settlementAmountAsUSD is stored in its own column and is not derived from
        // settlementAmount by this mapping.
        settlementAmountAsUSDMapping.setAttributeName("settlementAmountAsUSD");
        settlementAmountAsUSDMapping.setIsReadOnly(false);
        settlementAmountAsUSDMapping.setFieldName("IdcMgmtTrade.settlementAmountAsUSD");
        descriptor.addMapping(settlementAmountAsUSDMapping);

        //mapping STATUS --> status 
        org.eclipse.persistence.mappings.DirectToFieldMapping statusMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        statusMapping.setAttributeName("status");
        statusMapping.setIsReadOnly(false);
        statusMapping.setFieldName("IdcMgmtTrade.status");
        descriptor.addMapping(statusMapping);

        //mapping TRADINGPARTY --> tradingParty 
        org.eclipse.persistence.mappings.DirectToFieldMapping tradingPartyMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        tradingPartyMapping.setAttributeName("tradingParty");
        tradingPartyMapping.setIsReadOnly(false);
        // The column is spelled tradingparty in lower case. Field names must match the database
        // columns as they are written here.
        tradingPartyMapping.setFieldName("IdcMgmtTrade.tradingparty");
        descriptor.addMapping(tradingPartyMapping);

        //mapping USERNAME --> userName 
        org.eclipse.persistence.mappings.DirectToFieldMapping userNameMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        // Here both the attribute and the column are named userName. Orders instead map an
        // attribute named user to their userName column.
        userNameMapping.setAttributeName("userName");
        userNameMapping.setIsReadOnly(false);
        userNameMapping.setFieldName("IdcMgmtTrade.userName");
        descriptor.addMapping(userNameMapping);

        //mapping VALUEDATE --> valueDate 
        org.eclipse.persistence.mappings.DirectToFieldMapping valueDateMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        valueDateMapping.setAttributeName("valueDate");
        valueDateMapping.setIsReadOnly(false);
        // The column is spelled valuedate in lower case, while the attribute is valueDate.
        valueDateMapping.setFieldName("IdcMgmtTrade.valuedate");
        descriptor.addMapping(valueDateMapping);

        //1:m mapping CUSTOMFIELDS --> customFields 
        org.eclipse.persistence.mappings.OneToManyMapping oneToManyMapping = new org.eclipse.persistence.mappings.OneToManyMapping();
        oneToManyMapping.setAttributeName("customFields");
        oneToManyMapping.setIsReadOnly(false);
        oneToManyMapping.setUsesIndirection(true);
        // The map's element class is TradeManagementObjectCustomFieldC, not
        // ManagementObjectCustomFieldC, even though both classes map IdcMgmtTradeCF.
        oneToManyMapping.setReferenceClass(com.galtaren.management.trade.TradeManagementObjectCustomFieldC.class);
        // Trade custom fields are private to their trade. Deleting the trade deletes its rows in
        // IdcMgmtTradeCF.
        oneToManyMapping.setIsPrivateOwned(true);
        oneToManyMapping.useMapClass(java.util.HashMap.class, "getKey");

        //Target Foreign Keys	
        oneToManyMapping.addTargetForeignKeyFieldName("IdcMgmtTradeCF.ownerId", "IdcMgmtTrade.guid");
        // The join reads IdcMgmtTradeCF rows whose ownerId equals this trade's guid. A row with
        // such an ownerId that was written through ManagementObjectCustomFieldC is loaded here as
        // a TradeManagementObjectCustomFieldC.
        descriptor.addMapping(oneToManyMapping);

        addDescriptor(descriptor);
    }
    /**
     * Maps the trade custom-field class onto IdcMgmtTradeCF with the same columns and composite
     * key as buildManagementObjectCustomFieldCDescriptor. No inheritance policy links the two
     * descriptors, so each keeps its own identity map, and one row read as both classes gives two
     * separate objects.
     */
    protected void buildTradeManagementObjectCustomFieldCDescriptor() {
        org.eclipse.persistence.descriptors.ClassDescriptor descriptor = new org.eclipse.persistence.descriptors.ClassDescriptor();

        descriptor.setJavaClass(com.galtaren.management.trade.TradeManagementObjectCustomFieldC.class);
        java.util.Vector tables = new java.util.Vector();
        tables.addElement("IdcMgmtTradeCF");
        descriptor.setTableNames(tables);

        //Principal Key
        descriptor.addPrimaryKeyFieldName("IdcMgmtTradeCF.key");
        descriptor.addPrimaryKeyFieldName("IdcMgmtTradeCF.ownerId");

        descriptor.setIdentityMapClass(org.eclipse.persistence.internal.identitymaps.FullIdentityMap.class);
        descriptor.setExistenceChecking("Check cache");

        descriptor.setIdentityMapSize(100);

        //Using reflection to instantiate objects.
        descriptor.createCopyPolicy("constructor");
        descriptor.createInstantiationPolicy("constructor");


        //mapping KEY --> key 
        org.eclipse.persistence.mappings.DirectToFieldMapping keyMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        keyMapping.setAttributeName("key");
        keyMapping.setIsReadOnly(false);
        keyMapping.setFieldName("IdcMgmtTradeCF.key");
        descriptor.addMapping(keyMapping);

        //mapping OWNERID --> ownerId 
        org.eclipse.persistence.mappings.DirectToFieldMapping ownerIdMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        ownerIdMapping.setAttributeName("ownerId");
        ownerIdMapping.setIsReadOnly(false);
        ownerIdMapping.setFieldName("IdcMgmtTradeCF.ownerId");
        descriptor.addMapping(ownerIdMapping);

        //mapping STRINGVALUE --> value 
        org.eclipse.persistence.mappings.DirectToFieldMapping valueMapping = new org.eclipse.persistence.mappings.DirectToFieldMapping();
        valueMapping.setAttributeName("value");
        valueMapping.setIsReadOnly(false);
        valueMapping.setFieldName("IdcMgmtTradeCF.stringValue");
        descriptor.addMapping(valueMapping);
        addDescriptor(descriptor);
    }
    /**
     * Builds the whole mapping project once, at construction. Every persistent class in the "mgmt"
     * project must have its descriptor added here, or a session built from this project will not
     * know the class.
     */
    public ManagementServerProjectC() {
        // super() leaves an empty project. The calls below then fill in its name, login and
        // descriptors in turn.
        super();
        applyPROJECT();
        applyLOGIN();
        // Both this descriptor and the trade custom-field descriptor registered last map
        // IdcMgmtTradeCF. Each must be registered for its own class to be persisted.
        buildManagementObjectCustomFieldCDescriptor();
        // Descriptors are only registered here and linked when a session logs in, so the order of
        // these calls does not have to follow the one-to-many references between owner and
        // custom-field classes.
        buildOrderManagementObjectCDescriptor();
        buildOrderManagementObjectCustomFieldCDescriptor();
        // Providers have no custom-field class, so a single build call covers them.
        buildProviderManagementObjectCDescriptor();
        buildUserSessionManagementObjectCDescriptor();
        buildUserSessionManagementObjectCustomFieldCDescriptor();
        buildTradeManagementObjectCDescriptor();
        buildTradeManagementObjectCustomFieldCDescriptor();
    }
}
