package query;

/** What a product count screen counts: DEFAULT is the plain count of the products. */
public enum QueryType {
    DEFAULT(0);

    private final int code;

    QueryType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
