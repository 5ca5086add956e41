/*
 * Callbacks that a draggable grid uses to swap two item positions, hide one position, or remove
 * one item.
 */
package com.talvinor.raychat.widget;

public interface DragGridListener
{
	// 交换位置
	public void reorderItems (int oldPosition, int newPostion);

	// 设置隐藏
	public void setHideItem (int hidePosition);

	// 移除项
	public void removeItem (int removePosition);
}
