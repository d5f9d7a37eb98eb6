/*
 * A list of servers that also indexes them by id: an ArrayList keeps the order and a HashMap maps
 * id to server. Only add and clear change the contents through this class's methods, and both
 * update the two structures together. The other mutating methods declared here throw
 * UnsupportedOperationException. Queries and iterators are delegated to the ArrayList.
 */
package com.dranenor.speedtestengine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ServerList implements List<Server> {

	/**
	 * Duplicate ids overwrite: adding A then B, both with id 5, leaves size 2 while
	 * getServerById(5) returns B. Servers with the default id -1 all share one key.
	 */
	private final HashMap<Long, Server> serversById;
	private final ArrayList<Server> servers;

	public ServerList() {
		serversById = new HashMap<Long, Server>();
		servers = new ArrayList<Server>();
	}

	@Override
	public void add(int index, Server object) {
		insertServer(index,object);
	}

	@Override
	public boolean add(Server object) {
		return addServer(object);
	}

	@Override
	public Server get(int index) {
		return getServerAt(index);
	}

	@Override
	public Server remove(int index) {
		return removeServerAt(index);
	}

	@Override
	public Server set(int index, Server object) {
		return replaceServerAt(index,object);
	}

	/**
	 * Returns null for an id that was never added.
	 */
	public Server getServerById(long id) {
		return serversById.get(id);
	}

	public void insertServer(int index, Server server) {
		throw new UnsupportedOperationException();
	}

	public boolean addServer(Server server) {
		// ArrayList.add always returns true, so the map is updated on every add.
		boolean wasAdded = servers.add(server);
		if (wasAdded) {
			serversById.put(server.getId(), server);
		}
		return wasAdded;
	}

	@Override
	public boolean addAll(int i, Collection<? extends Server> servers) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(Collection<? extends Server> servers) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		serversById.clear();
		servers.clear();
	}

	/**
	 * Server does not override equals, so contains, indexOf and lastIndexOf match by identity.
	 */
	@Override
	public boolean contains(Object server) {
		return servers.contains(server);
	}

	@Override
	public boolean containsAll(Collection<?> servers) {
		return this.servers.containsAll(servers);
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size minus 1, as ArrayList.get
	 * does.
	 */
	public Server getServerAt(int index) {
		return servers.get(index);
	}

	@Override
	public int indexOf(Object server) {
		return servers.indexOf(server);
	}

	@Override
	public boolean isEmpty() {
		return servers.isEmpty();
	}

	@Override
	public Iterator<Server> iterator() {
		return servers.iterator();
	}

	@Override
	public int lastIndexOf(Object server) {
		return servers.lastIndexOf(server);
	}

	@Override
	public ListIterator<Server> listIterator() {
		return servers.listIterator();
	}

	@Override
	public ListIterator<Server> listIterator(int location) {
		return servers.listIterator(location);
	}

	public Server removeServerAt(int location) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean remove(Object server) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(Collection<?> servers) {
		throw new UnsupportedOperationException();
    }

    @Override
	public boolean retainAll(Collection<?> servers) {
		throw new UnsupportedOperationException();
    }

	public Server replaceServerAt(int location, Server server) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		return servers.size();
	}

	@Override
	public List<Server> subList(int start, int end) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object[] toArray() {
		return servers.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return servers.toArray(array);
	}
}
