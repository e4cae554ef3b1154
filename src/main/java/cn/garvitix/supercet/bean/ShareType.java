/*
 * Two share targets: one person or many people.
 */
package cn.garvitix.supercet.bean;

public enum ShareType {
	PERSON, PERSONS
}
