package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Separate from InvalidStringException despite the same shape, so a catch for one does not catch
 * the other. It is unchecked and carried by GWT RPC.
 */
public class SbInvalidStringException extends RuntimeException
    implements Serializable, IsSerializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a string exception with null as its error detail message
     */
    public SbInvalidStringException()
    {
        super();
    }

    /**
     * @param msg a message describing the error
     */
    public SbInvalidStringException( String msg )
    {
        super( msg );
    }

    /**
     * @param cause where the exception originated
     */
    public SbInvalidStringException( Throwable cause )
    {
        super( cause );
    }

    /**
     * @param msg a message describing the error
     * @param cause where the exception originated
     */
    public SbInvalidStringException( String msg, Throwable cause )
    {
        super( msg, cause );
    }

}
