/*
 * Pairs one category with a flag saying whether the category's descendants also match in a
 * category filter.
 */
package dralarel.geld;

class CategoryEntry {
  Category category;
  boolean includeChildren;

  final CategoryFilter owner;

  CategoryEntry(final CategoryFilter owner) {
    this.owner = owner;
  }
}
