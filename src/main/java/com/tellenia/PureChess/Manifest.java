/*
 * Holds the package's custom permission names as string constants, each prefixed with the package
 * name.
 */
package com.tellenia.PureChess;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tellenia.PureChess.permission.C2D_MESSAGE"; 
		public static final String RECEIVE_ADM_MESSAGE="com.tellenia.PureChess.permission.RECEIVE_ADM_MESSAGE"; 
    }
}
