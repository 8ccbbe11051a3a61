package com.dravitix;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayDeque;

/**
 * A group whose items form a queue. The item at the front is started; when it is finished, the
 * next one is started.
 */
public class ToastQueue extends Node {
  public ArrayDeque<JumpHint> items;

  public ToastQueue() {}

  /**
   * Must run before any other method, since items starts out null.
   */
  public void initQueue() {
    items = new ArrayDeque<JumpHint>();
  }

  @Override
  public void clear() {
    // Each item is returned to jumpHintPool before its child is removed.
    while (!items.isEmpty()) {
      JumpHint dialogItem = items.getLast();
      ObjectRegistry.jumpHintPool.free(dialogItem);
      items.removeLast();
    }
    removeAllChildren();
  }

  public void enqueue(float offsetX, int scoreVal, String title, float worldX, float posX, float posY) {
    JumpHint item = (JumpHint) ObjectRegistry.jumpHintPool.obtain();
    item.activate(offsetX, scoreVal, title, worldX);
    item.setPosition(posX, posY);
    addGroup(item);
    items.addLast(item);
    // Only an item that becomes the front of the queue starts fading. Items behind it wait.
    if (items.size() == 1) {
      // The first item in the queue changed
      items.getFirst().startFade();
    }
  }

  /**
   * The dismissed item leaves the queue but stays a child, so it is still ticked and shifted until
   * removed.
   */
  public void finishFirst() {
    if (!items.isEmpty()) {
      // notify the child
      items.getFirst().startDismiss();

      // remove first element from the list
      items.removeFirst();

      // if there are more items start the new first one
      if (!items.isEmpty()) {
        items.getFirst().startFade();
      }
    }
  }

  public void shiftChildren(float dx, float dy) {
    for (int i = 0; i < getChildren().size; ++i) {
      Actor child = getChildren().get(i);
      child.setX(child.getX() + dx);
      child.setY(child.getY() + dy);
    }
  }

  public JumpHint peekFirst() {
    return items.isEmpty() ? null : items.getFirst();
  }

  public JumpHint getCurrent() {
    return peekFirst();
  }

  public void updateChildren() {
    for (int i = 0; i < getChildren().size; ++i) {
      // Every child is cast to JumpHint, so only JumpHint items may be added.
      JumpHint child = (JumpHint) getChildren().get(i);
      child.tick();
    }
  }
}
