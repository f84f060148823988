package com.galtaren.persistence;

import com.galtaren.query.PageQueryServiceC;

import org.eclipse.persistence.sessions.Session;

/**
     * AuxillayDBQueryService will use auxillary db as a persistent store for
     * any PageQuery calls
     */
    public class AuxiliaryPersistencePageQueryService extends PageQueryServiceC {
        @Override
        protected Session getNewPersistenceSession() {
            Session session = null;
            try {
                log.info("AuxillaryDBQueryService: Using auxiliary DB connection for Page Query Service ");
                session = AuxiliaryPersistenceFactory.newAuxiliarySession();

            } catch (com.galtaren.persistence.PersistenceException e) {
                log.error("AuxillayDBQueryService: Failed Using auxiliary DB Toplink Session for Page Query Service, reverting to Primary DB Toplink Session ", e);
                session = super.getNewPersistenceSession(); // in case of
                // exception simply
                // use main DB
            } catch (Exception e) {
                log.error("AuxillayDBQueryService: Failed Using auxiliary DB connection for Page Query Service, reverting to Primary Database  ", e);
                session = super.getNewPersistenceSession(); // in case of
                // exception simply
                // use main DB
            }

            return session;
        } 
    }
