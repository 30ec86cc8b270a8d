package dralarel.basics;

// This class generates unique ids. The problem is not really simple:
// It secures this uniqueness only for one running instance of the app
// but if different instances run with the same database files in which the
// next instance would continue the maximum sequence number.

public class IdGenerator {
    String prefix;
    int counter;
    String lastId;

    //------------------------------------------------------
    public IdGenerator(String prefix) {
        // The instance id is part of the prefix, so generators in different app instances never
        // produce the same id.
        this.prefix = prefix + AppMode.getInstanceId() + "-";
        counter = 0;
        lastId = null;
    } // ctor

    //------------------------------------------------------
    public String nextId() {
        int value;
        if (lastId != null) {
            // The highest recorded counter is applied lazily: the next id is built above it, never
            // below the local count.
            value = IdFormat.parseCounter(lastId);
            if (value > counter) counter = value;
            lastId = null;
        }
        counter++;
        return IdFormat.build(prefix, counter);
    } // nextId

    //------------------------------------------------------
    public void recordId(String id) {
        // The prefix is taken up to and including the first '-'; when the prefix itself contains
        // '-', this cut never matches and the id is ignored.
        int cut = id.indexOf('-') + 1;
        // disregard, if different prefix
        if (!id.substring(0, cut).equals(prefix)) return;
        String counterId = id.substring(cut);
        // Shorter counter parts are skipped; the string comparison below only orders counters
        // correctly when they have equal length.
        if (counterId.length() < 8) return;
        if (lastId == null || counterId.compareTo(lastId) > 0)
            lastId = counterId;
    } // recordId

} // class IdGenerator
