package com.galtaren.model;

/**
 * Base class of the in-memory organization model (organizations, their roles, legal entities,
 * trading parties, streams and users).
 */
public abstract class BaseModel {
}
