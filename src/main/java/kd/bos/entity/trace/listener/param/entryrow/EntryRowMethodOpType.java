/*
 * Maps an entry-row method name to an operation type value: 1 for the add methods, 2 for the
 * delete methods and 0 for any other name.
 */
package kd.bos.entity.trace.listener.param.entryrow;

import java.util.Set;

/**
 * 分录行方法的操作类型
 */
public final class EntryRowMethodOpType {

    private static final Set<String> ADD_METHODS = Set.of("add", "addAll", "addNew", "insertEntryRow",
            "createNewEntryRow", "batchCreateNewEntryRow");

    private static final Set<String> DEL_METHODS = Set.of("deleteEntryData", "clear", "release", "remove",
            "delEntryRow", "delEntryRows");

    private EntryRowMethodOpType() {
    }

    /**
     * Matching is exact and case-sensitive: "addNew" gives 1, "clear" gives 2, and "Remove" gives
     * 0.
     */
    public static int get(String methodName) {
        if (ADD_METHODS.contains(methodName)) {
            return OpType.ADD.getValue();
        }
        if (DEL_METHODS.contains(methodName)) {
            return OpType.DEL.getValue();
        }
        return OpType.OTHER.getValue();
    }

    public enum OpType {
        ADD(1), DEL(2), OTHER(0);

        private final int value;

        OpType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
