package com.vellafen.solitaire.model;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * 사용자가 움직인 Movement를 Stack의 형태로 저장하고 있다.
 * Stack 자료구조의 클래스를 그대로 가져다 쓰고 있다.
 */

public class MovementHistory {

	public Stack<Movement> history = new Stack<Movement>();
	
	public void push(Movement m){
		history.push(m);
	}
	
	/**
	 * Returns null on an empty history instead of throwing, so callers must check for null.
	 */
	public Movement pop(){
		Movement m = null;
		try{
			m = history.pop();
		}
		catch(EmptyStackException e){};
		return m;
	}
	
	public void clear(){
		history.clear();
	}
}
