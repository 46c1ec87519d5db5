// Stand-in for ProviGen's ProviGenBaseContract (com.tjeannin.provigen), written from this app's callers.
package com.tjeannin.provigen;

/**
 * Base of every contract: each table has the row id column _id.
 */
public interface ProviGenBaseContract {
    String _ID = "_id";
}
