/*
 * Declares an empty class with no members.
 */
package cn.garvitix.supercet.ycreader;

public class InfoYCReader {
}
