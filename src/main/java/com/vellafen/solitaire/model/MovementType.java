package com.vellafen.solitaire.model;

/**
 * 사용자가 행동한 Movement 종류
 */

public enum MovementType {
	/**
	 * DRAG, TAP and DOUBLETAP are undone the same way.
	 */
	DRAG,		// Drag & Drop(혹은 Drag)
	TAP,		// 화면 터치
	DOUBLETAP,	// 화면 두번 터치
	DEAL,		// deck 위의 카드를 버릴카드로 옮기는 행동
	/**
	 * Undo does nothing for AUTO.
	 */
	AUTO		// auto play 시 
}
