package com.calverel;

/**
 * A league row: a user name and its number of tags, ordered by that number.
 */
public class Entity implements Comparable<Entity> {

	String name;
	int num;

	public Entity(String name, int num) {
		this.name = name;
		this.num = num;
	}

	@Override
	public int compareTo(Entity other) {
		return Integer.compare(num, other.num);
	}
}
