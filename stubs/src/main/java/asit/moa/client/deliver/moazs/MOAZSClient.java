/*
 * Stand-in for asit.moa.client.deliver.moazs.MOAZSClient of the MOA client library (not served by any registry):
 * the client of the MOA-ZS delivery service; the library only names the type (MOAZSProfile).
 */
package asit.moa.client.deliver.moazs;

public class MOAZSClient {
}
