/*
 * Pairs one write operation with whether the data source applied it. The operation and status are
 * fixed when the object is built, while the error text stays null until setError supplies one, as
 * for a failed delete.
 */
package com.quavora.ncache.runtime.datasourceprovider;

/**
 * How the data source took a write operation.
 */
public class OperationResult
{
    public enum Status
    {
        Success,
        Failure
    }

    private final WriteOperation _operation;
    private final Status _status;
    private String _error;

    public OperationResult(WriteOperation operation, Status status)
    {
        _operation = operation;
        _status = status;
    }

    public WriteOperation getOperation()
    {
        return _operation;
    }

    public Status getStatus()
    {
        return _status;
    }

    public String getError()
    {
        return _error;
    }

    public void setError(String value)
    {
        _error = value;
    }
}
