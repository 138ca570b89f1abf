/*
 * Kinds of link a printer can be reached over.
 */
package printer.transport;

public enum TransportType
{
    TCP,
    BLUETOOTH,
    BLE,
    USB_BULK,
    USB_SERIAL,
    SERIAL,
    CLOUD
}
