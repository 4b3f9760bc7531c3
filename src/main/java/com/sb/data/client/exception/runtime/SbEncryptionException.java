package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Unchecked, so encryption callers need not declare it; IsSerializable allows it in GWT RPC
 * responses.
 */
public class SbEncryptionException extends RuntimeException implements Serializable, IsSerializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Constructs an encryption exception with null as its error detail message
     */
    public SbEncryptionException()
    {
        super();
    }

    /**
     * @param msg a message describing the error
     */
    public SbEncryptionException( String msg )
    {
        super( msg );
    }

    /**
     * @param cause where the exception originated
     */
    public SbEncryptionException( Throwable cause )
    {
        super( cause );
    }

    /**
     * @param msg a message describing the error
     * @param cause where the exception originated
     */
    public SbEncryptionException( String msg, Throwable cause )
    {
        // Passing the cause keeps the original stack trace reachable through getCause.
        super( msg, cause );
    }

}
