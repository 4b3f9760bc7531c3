package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Unchecked; IsSerializable lets GWT RPC return it to the client. It has the same shape as
 * SbInvalidStringException but is a separate type, so a catch of one misses the other.
 */
public class InvalidStringException extends RuntimeException
    implements Serializable, IsSerializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a string exception with null as its error detail message
     */
    public InvalidStringException()
    {
        super();
    }

    /**
     * @param msg a message describing the error
     */
    public InvalidStringException( String msg )
    {
        super( msg );
    }

    /**
     * @param cause where the exception originated
     */
    public InvalidStringException( Throwable cause )
    {
        super( cause );
    }

    /**
     * @param msg a message describing the error
     * @param cause where the exception originated
     */
    public InvalidStringException( String msg, Throwable cause )
    {
        super( msg, cause );
    }

}
