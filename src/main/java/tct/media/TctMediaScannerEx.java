package tct.media;

/** Media scanner hook; its Impl offers static helpers only. */
public class TctMediaScannerEx {
}
