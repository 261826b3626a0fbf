package com.evrovan.callback;

/**
 * Adds item refresh, deletion and multi-select count callbacks to RecyclerDataListener.
 */
public interface ManagerView extends RecyclerDataListener {
    /**
     * 刷新选中
     *
     * @param position
     */
    void refreshItem(int position);

    /**
     * 删除了条目操作
     */
    void afterDelete();

    /**
     * 设置当前多选的数量
     *
     * @param position 要设置的position
     * @param select   选择状态
     */
    void setChoosePicNum(int position, int select);

    /**
     * 多选的总数
     *
     * @return
     */
    int getAllCanSelectNum();
}
