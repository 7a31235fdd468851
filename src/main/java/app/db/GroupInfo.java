/*
 * Public mutable holder for a group's id, name and member count.
 */
package app.db;

public class GroupInfo {

    public String groupId;
    public String groupName;
    public int memberCount;
}
