// Stand-in for ProviGen's @Column annotation (com.tjeannin.provigen), written from this app's callers.
package com.tjeannin.provigen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a String constant of a contract as a column; the constant's value is the column name and
 * value() its SQLite type (e.g. "TEXT", "INTEGER", "REAL").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String value();
}
