/* Stand-in for the platform's simple property metadata: a named field of a data object. */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty {

    String getName();
}
