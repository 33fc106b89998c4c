/*
 * The constant names, lowercased, become the modules list sent in each request.
 */
package me.dalratix.forgerock.stage.idplus.request;

public enum Modules {
    FRAUD,
    DECISION;
}
