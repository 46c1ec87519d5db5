// Stand-in for ProviGen's InvalidContractException (com.tjeannin.provigen), written from this app's callers.
package com.tjeannin.provigen;

/**
 * Thrown when a contract class lacks @Contract or a @ContentUri Uri, or has a malformed @Column.
 */
public class InvalidContractException extends Exception {
    public InvalidContractException(String message) {
        super(message);
    }
}
