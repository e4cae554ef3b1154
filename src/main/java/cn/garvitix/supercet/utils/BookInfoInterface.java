package cn.garvitix.supercet.utils;

/**
 * Told when a record has been removed from the reading history.
 */
public interface BookInfoInterface {

    void removeRecentBookById();
}
