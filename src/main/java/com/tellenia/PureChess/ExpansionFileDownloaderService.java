package com.tellenia.PureChess;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion file download service.
 */
public class ExpansionFileDownloaderService extends DownloaderService {
}
