// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit;

/** A place in a world; the stand-in has no worlds, so it carries nothing. */
public class Location {
}
