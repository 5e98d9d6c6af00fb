/*
 * Stand-in of the platform's CustomParam (not the platform itself): which custom system parameters to
 * read: a group and the keys wanted.
 */
package kd.bos.entity.param;

import java.util.HashSet;
import java.util.Set;

public class CustomParam {

    private String groupNumber;
    private Set<String> searchKeySet = new HashSet<>();

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public Set<String> getSearchKeySet() {
        return searchKeySet;
    }

    public void setSearchKeySet(Set<String> searchKeySet) {
        this.searchKeySet = searchKeySet;
    }
}
