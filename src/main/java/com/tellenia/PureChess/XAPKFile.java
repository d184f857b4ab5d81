package com.tellenia.PureChess;

/**
 * An expansion file that the app needs: the main or the patch file, at a version code.
 */
public class XAPKFile {
	public final boolean m_isMain;
	public final int m_fileVersion;

	public XAPKFile(boolean isMain, int fileVersion) {
		m_isMain = isMain;
		m_fileVersion = fileVersion;
	}
}
