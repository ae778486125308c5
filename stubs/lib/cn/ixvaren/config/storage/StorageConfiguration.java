/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.config.storage;

public class StorageConfiguration {

    private final String rootName;

    private StorageConfiguration(String rootName) {
        this.rootName = rootName;
    }

    public String getRootName() {
        return rootName;
    }

    public static class Builder {

        private final String rootName;

        public Builder(String rootName) {
            this.rootName = rootName;
        }

        public StorageConfiguration build() {
            return new StorageConfiguration(rootName);
        }
    }
}
