/*
 * Id and version accessors; the version is the next schema script number to apply.
 */
package li.rudin.core.db.version;

public interface VersionInterface {
    public void setId(long id);
    public long getId();

    public void setVersion(long version);
    public long getVersion();
}
