/*
 * Callback run with an opened printer connection by ConnectionPool.connectWith.
 */
package printer.transport;

public interface ConnectionCallback
{
    public boolean handle(PrinterConnection connection);
}
