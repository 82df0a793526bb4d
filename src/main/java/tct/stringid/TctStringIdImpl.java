package tct.stringid;

/** String id hook of a device with the feature; no member is called. */
public class TctStringIdImpl extends TctStringId {
}
