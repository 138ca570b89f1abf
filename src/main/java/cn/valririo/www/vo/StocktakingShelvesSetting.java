/*
 * Serializable shelves setting used in stocktaking: uid, name, number, user id, a stored status,
 * and the tasks collected for it. Equality and hash code depend on uid alone, so settings with the
 * same uid count as one in sets and as map keys, and tasks can be added to that one instance. Its
 * reported status comes from its tasks when it has any, and falls back to the stored status
 * otherwise.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StocktakingShelvesSetting implements Serializable {
    private long uid;
    private String name;
    private String number;
    private int userId;
    private int status;

    private List<StocktakingSchemeTask> tasks = new ArrayList<>();

    public void addTask(StocktakingSchemeTask task) {
        // Recreates the list if it is null, so addTask never throws on a null list. Duplicate
        // tasks are kept.
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        tasks.add(task);
    }

    public List<StocktakingSchemeTask> getTasks() {
        return tasks;
    }

    /**
     * Settings are the same setting when their uids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null o fails instanceof and returns false. A subclass instance with the same uid
        // compares equal.
        if (!(o instanceof StocktakingShelvesSetting)) {
            return false;
        }
        return uid == ((StocktakingShelvesSetting) o).uid;
    }

    @Override
    public int hashCode() {
        // Hashes only the uid, to stay consistent with equals. Changing the uid after adding the
        // setting to a HashSet or HashMap means it can no longer be found there.
        return Long.hashCode(uid);
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** The status of the setting's task in hand: running (1) if one runs, else waiting (0) if one waits, else its first task's. */
    public int getStatus() {
        if (tasks != null && !tasks.isEmpty()) {
            // Scans all tasks for status 1 first, then all tasks for 0, so one task with 1 beats
            // any number with 0. For example, statuses 0, 2, 1 give 1.
            for (int s : new int[]{1, 0}) {
                for (StocktakingSchemeTask task : tasks) {
                    if (task.getStatus() == s) {
                        return s;
                    }
                }
            }
            // Reached only when no task has status 1 or 0. For example, statuses 3, 2 give 3.
            return tasks.get(0).getStatus();
        }
        // For a null or empty task list it returns the stored field, which has no setter in this
        // class and starts at 0.
        return status;
    }
}
