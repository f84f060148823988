/*
 * Holds a package-visible list of provider organizations, null until assigned.
 */
package com.galtaren.model;

import java.util.List;

public class PrimeOrg extends BaseModel {

    List<Organization> providers;

}
