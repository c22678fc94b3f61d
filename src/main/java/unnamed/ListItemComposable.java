/*
 * Renders one list entry during composition: invoke takes the item list, a composer and a number,
 * and draws the item at the stored index through ItemRenderer, or emits an empty group when the
 * index is past the list's end; both paths return UnitResult.INSTANCE.
 */
package unnamed;

import java.util.List;

public final class ListItemComposable implements TriFunction {
   public final int index;

   public ListItemComposable(int index) {
      this.index = index;
   }

   @Override
   public final Object invoke(Object o, Object o1, Object o2) {
      List list = (List) o;
      UiComposer composer = (UiComposer) o1;
      ((Number) o2).intValue();
      int size = list.size();
      int index = this.index;
      // Each branch opens and closes its own group, so start and end calls stay balanced.
      if (index < size) {
         composer.startReplaceGroup(436390614);
         ItemRenderer renderer = ItemRenderer.INSTANCE;
         LazyItem item = (LazyItem) list.get(index);
         LazyItemContent content = new LazyItemContent(0, item);
         renderer.render(ModifierUtils.modify(IdentityModifier.INSTANCE, content), 0.0F, 0L, composer, 3072);
         composer.endGroup(false);
      } else {
         composer.startReplaceGroup(436548218);
         composer.endGroup(false);
      }

      return UnitResult.INSTANCE;
   }

}
