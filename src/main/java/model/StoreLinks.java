package model;

/**
 * The share link and the developer link picked for the installing store.
 */
public final class StoreLinks {
    public String appLink;
    public String developerLink;
}
