package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Unchecked, so database callers need not declare it; IsSerializable lets it cross GWT RPC.
 */
public class LocalDbException extends RuntimeException
    implements Serializable, IsSerializable
{    
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a local DB exception with null as its error detail message
     */
    public LocalDbException()
    {
        super();
    }

    /**
     * @param msg a message describing the error
     */
    public LocalDbException( String msg )
    {
        super( msg );
    }

    /**
     * @param cause where the exception originated
     */
    public LocalDbException( Throwable cause )
    {
        // With only a cause, the message is taken from the cause's toString.
        super( cause );
    }

    /**
     * @param msg a message describing the error
     * @param cause where the exception originated
     */
    public LocalDbException( String msg,
                             Throwable cause )
    {
        super( msg, cause );
    }
}
