package com.vellafen.solitaire.model;

/**
 * Player 정보를 담기 위한 클래스
 */

public class Player {}
