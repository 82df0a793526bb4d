package tct.stringid;

/** String id hook; no member is called. */
public class TctStringId {
}
