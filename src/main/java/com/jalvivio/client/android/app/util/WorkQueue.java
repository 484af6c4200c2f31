package com.jalvivio.client.android.app.util;

import java.util.LinkedList;

/**
 * First-in, first-out queue of the tasks a screen runs one after another.
 */
public class WorkQueue<T> extends LinkedList<T> {
}
