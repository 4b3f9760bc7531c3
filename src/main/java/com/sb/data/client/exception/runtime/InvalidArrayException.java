package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Unchecked, and IsSerializable so it can cross GWT RPC calls.
 */
public class InvalidArrayException extends RuntimeException
    implements Serializable, IsSerializable
{

    private static final long serialVersionUID = 1L;

    /**
     * 
     * Constructs an array exception with null as its error detail message
     */
    public InvalidArrayException()
    {
        super();       
    }
    
    /**
     * 
     * @param msg A message describing the error
     */
    public InvalidArrayException( String msg )
    {
        super( msg );       
    }
    
    /**
     * @param exception where the exception came from
     */
    public InvalidArrayException( Throwable exception )
    {
        // With only a cause, the message becomes the cause's toString, or null when the cause is
        // null.
        super( exception );       
    }
    
    /**
     * @param message a message describing the error
     * @param exception where the exception came from
     */
    public InvalidArrayException( String message, Throwable exception )
    {
        super( message, exception);       
    }

}
