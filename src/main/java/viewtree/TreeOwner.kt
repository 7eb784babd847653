package viewtree

/**
 * What a [ViewTreeOwner] owns; it has no members of its own.
 */
interface TreeOwner
