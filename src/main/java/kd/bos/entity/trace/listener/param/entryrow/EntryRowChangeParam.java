/*
 * Forms the root of the listener's scheme JSON. The list starts empty, and the listener test
 * expects an empty listenEntities list to be rejected.
 */
package kd.bos.entity.trace.listener.param.entryrow;

import java.util.ArrayList;
import java.util.List;

/**
 * 分录行变化监听参数
 */
public class EntryRowChangeParam {

    private List<EntryRowChangeListenEntity> listenEntities = new ArrayList<>();

    public List<EntryRowChangeListenEntity> getListenEntities() {
        return listenEntities;
    }

    public void setListenEntities(List<EntryRowChangeListenEntity> listenEntities) {
        this.listenEntities = listenEntities;
    }
}
