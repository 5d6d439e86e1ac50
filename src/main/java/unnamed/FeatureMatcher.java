/*
 * Keeps a list of registered feature descriptors and pairs them one-to-one with a requested list
 * by brute force. findMatchingOrder builds every permutation with fillPermutations and tries them
 * in lexicographic order. It accepts the first permutation in which each registered descriptor
 * satisfies the request assigned to it. The work grows factorially with the number of registered
 * descriptors.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FeatureMatcher {
   /**
    * Appended to only by add, and duplicates are kept; its size must equal the request size for
    * any match.
    */
   public final ArrayList items = new ArrayList();

   public final void add(FeatureDescriptor descriptor) {
      this.items.add(descriptor);
   }

   // Finds an ordering of the registered descriptors that satisfies each requested one,
   // returned in the order of the request; null when no ordering fits.
   public final List findMatchingOrder(ArrayList requested) {
      ArrayList available = this.items;
      if (requested.isEmpty()) {
         return new ArrayList();
      } else if (requested.size() != available.size()) {
         return null;
      } else {
         int count = available.size();
         ArrayList permutations = new ArrayList();
         int[] buffer = new int[count];
         // For count 3 this yields the six orders from [0,1,2] to [2,1,0].
         fillPermutations(permutations, count, buffer, 0);
         FeatureDescriptor[] ordered = new FeatureDescriptor[requested.size()];
         int permutationCount = permutations.size();
         boolean found = false;

         for (int index = 0; index < permutationCount && !found; ++index) {
            int[] permutation = (int[]) permutations.get(index);
            boolean allMatch = true;

            for (int position = 0; position < available.size(); ++position) {
               if (permutation[position] >= requested.size()) {
                  continue;
               }

               FeatureDescriptor offered = (FeatureDescriptor) available.get(position);
               FeatureDescriptor wanted = (FeatureDescriptor) requested.get(permutation[position]);
               boolean matches;
               // A registered descriptor satisfies a request when the ids are equal and its
               // capture rank is at least the requested rank; policies conflict only when both are
               // non-DEFAULT and differ.
               if (wanted.capture.rank() > offered.capture.rank() || wanted.id != offered.id) {
                  matches = false;
               } else if (offered.policy != ConflictPolicy.DEFAULT
                     && wanted.policy != ConflictPolicy.DEFAULT
                     && wanted.policy != offered.policy) {
                  matches = false;
               } else {
                  matches = true;
               }

               allMatch &= matches;
               if (!allMatch) {
                  break;
               }

               // Entries left by a failed permutation are harmless, because a fully matching
               // permutation writes every index; for example, permutation [1,0] over available
               // [A,B] gives [B,A].
               ordered[permutation[position]] = offered;
            }

            if (allMatch) {
               found = true;
            }
         }

         if (found) {
            return Arrays.asList(ordered);
         }

         return null;
      }
   }

   // Collects every ordering of the values 0..limit-1 into out.
   public static void fillPermutations(ArrayList out, int limit, int[] buffer, int depth) {
      // Each finished prefix is cloned because later branches overwrite buffer.
      if (depth >= buffer.length) {
         out.add(buffer.clone());
      } else {
         for (int value = 0; value < limit; ++value) {
            boolean unused = true;

            for (int previous = 0; previous < depth; ++previous) {
               if (value == buffer[previous]) {
                  unused = false;
                  break;
               }
            }

            if (unused) {
               buffer[depth] = value;
               fillPermutations(out, limit, buffer, depth + 1);
            }
         }
      }

   }
}
